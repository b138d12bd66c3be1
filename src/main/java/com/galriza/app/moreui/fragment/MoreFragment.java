/*
 * Shows the user's account screen and opens other screens from it. The view is inflated once, kept
 * in mRootView, and detached from any old parent each time onCreateView runs. onResume fills in
 * the name, the expiry date and the pay label from InWatchApp.app.getLoginUser(). After a 20 ms
 * delay it asks ImageLoader for the user photo. imgLoaderListener scales the loaded bitmap to the
 * photo view's measured height, passes it through ImageUtil and toRoundBitmap, and sets the result
 * as the view's background. onClick maps each row id to an activity.
 */
package com.galriza.app.moreui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseFragment;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.DietSportActivity;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.activity.MyInfoActivity;
import com.galriza.app.activity.SettingsActivity;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.app.moreui.activity.MyDeviceActivity;
import com.galriza.app.moreui.activity.MyOrderActivity;
import com.galriza.app.moreui.activity.PayActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 更多
 *
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private View mRootView;

	private TextView mTitleView;

	private TextView mAcountView, mNameView, mDateView;

	private ImageView mPhotoView;

	private TextView mTextPayView;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used for every photo load. An empty URI falls back to the launcher icon, results are
		// cached in memory and on disc, and images fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(
						new FadeInBitmapDisplayer(100))
				.build();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating only once keeps the views and their listeners when the view is recreated.
		// initViews must run before initDatas, because initDatas writes to mTitleView, which
		// initViews sets.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_more_layout,null);
			initViews(mRootView);
			initEvents(mRootView);
			initDatas();
		}
		// A cached view can still be attached to the container from an earlier call. Android
		// throws if a view that already has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initViews(View view) {
		view.findViewById(R.id.btn_back).setVisibility(View.GONE);

		mTitleView = (TextView) view.findViewById(R.id.tv_title);

		mNameView = (TextView) view.findViewById(R.id.name);
		mDateView = (TextView) view.findViewById(R.id.date);
		mAcountView = (TextView) view.findViewById(R.id.tx_acount);

		mPhotoView = (ImageView) view.findViewById(R.id.my_pic);

		mTextPayView = (TextView) view.findViewById(R.id.tx_pay);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onResume() {
		super.onResume();
		mAcountView.setText("0元");

		// TextUtils.isEmpty covers both null and empty, and in either case the view keeps whatever
		// text it already had.
		if (!TextUtils.isEmpty(InWatchApp.app.getLoginUser().userName)){
			mNameView.setText(InWatchApp.app.getLoginUser().userName);
		}

		// A value of 0 means no expiry is stored, so the date shows "0" and the first label is
		// chosen. Multiplying by 1000L turns seconds into milliseconds in long arithmetic, so
		// 1,700,000,000 s becomes 1,700,000,000,000 ms instead of overflowing an int.
		if (InWatchApp.app.getLoginUser().end_time != 0){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new Date(InWatchApp.app.getLoginUser().end_time * 1000L));
			mDateView.setText(time);
			// The formatted string is parsed again by DateUtils.countDays. A result of zero or
			// less selects the first label and a positive result selects the second.
			int countDays = DateUtils.countDays(time, "yyyy-MM-dd");
			if (countDays <= 0){
				mTextPayView.setText("开通");
			}else{
				mTextPayView.setText("续费");
			}
		}else{
			mDateView.setText("0");
			mTextPayView.setText("开通");
		}

		// The Handler is created on the main thread in onResume, so the runnable runs there after
		// 20 ms. The delay gives layout a chance to measure mPhotoView, and the listener needs
		// that height to be above zero.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A null URL, an empty one or the literal text "null" skips the load and leaves
				// the photo as it was.
				if (InWatchApp.app.getLoginUser().userPhoto != null
						&& !InWatchApp.app.getLoginUser().userPhoto.equals("")
						&& !InWatchApp.app.getLoginUser().userPhoto.equals("null"))
					ImageLoader.getInstance().loadImage(
							InWatchApp.app.getLoginUser().userPhoto,
							options, imgLoaderListener);
			}
		}, 20);

	}

	private void initDatas() {
		mTitleView.setText("更多");
	}

	private void initEvents(View view) {
		// Every row shares this fragment as its listener and onClick tells them apart by id, so a
		// new row needs both a registration here and a case in onClick.
		view.findViewById(R.id.my_report).setOnClickListener(this);
		view.findViewById(R.id.my_acount).setOnClickListener(this);
		view.findViewById(R.id.my_order).setOnClickListener(this);
		view.findViewById(R.id.my_device).setOnClickListener(this);
		view.findViewById(R.id.my_sport).setOnClickListener(this);
		view.findViewById(R.id.my_health).setOnClickListener(this);
		view.findViewById(R.id.my_setting).setOnClickListener(this);
		view.findViewById(R.id.my_info).setOnClickListener(this);

		view.findViewById(R.id.my_msg).setOnClickListener(this);
		view.findViewById(R.id.pay).setOnClickListener(this);
		view.findViewById(R.id.my_record).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cases that set in share the start and slide transition at the end. Cases that call
		// startActivity themselves get no custom transition, and my_acount only shows a toast.
		Intent in = null;
		switch (v.getId()) {

			// The extras contentType, loadURL and title are passed to FuruiWebActivity. The URL is
			// HttpManager.host joined with a path constant.
			case R.id.my_health:
				in = new Intent(getActivity(), FuruiWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host + HttpManager.healthknonalage);
				in.putExtra("title", getString(R.string.health_consult));
				break;
			case R.id.my_info:
				in = new Intent(getActivity(), MyInfoActivity.class);
				break;
			case R.id.my_msg:
				Intent _intentMsg = new Intent(getActivity(), ServicePackActivity.class);
				startActivity(_intentMsg);
				break;
			case R.id.pay:
				Intent payIntent=new Intent(getActivity(),PayActivity.class);
				startActivity(payIntent);

				break;
			case R.id.my_report:
				in = new Intent(getActivity(), FuruiWebActivity.class);
				in.putExtra("contentType", 1);
				in.putExtra("loadURL", HttpManager.host + HttpManager.myinfo);
				in.putExtra("title", getString(R.string.my_archives));
				break;
			case R.id.my_acount:
				ToastUtil.showToast(getActivity(), "功能开发中...");
				break;
			case R.id.my_record:
				Intent orderIntent=new Intent(getActivity(),MyOrderActivity.class);
				startActivity(orderIntent);
				break;
			case R.id.my_order:
				// This web page is started without a contentType extra and without the slide
				// transition.
				Intent intent = new Intent(getActivity(), FuruiWebActivity.class);
				intent.putExtra("loadURL", HttpManager.host + HttpManager.myOrder);
				intent.putExtra("title", "预约列表");
				startActivity(intent);
				break;
			case R.id.my_device:
				in = new Intent(getActivity(), MyDeviceActivity.class);
				break;
			case R.id.my_sport:
				in = new Intent(getActivity(), DietSportActivity.class);
				break;
			case R.id.my_setting:
				in = new Intent(getActivity(), SettingsActivity.class);
				break;
			default:
				break;
		}

		if (in != null) {
			startActivity(in);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}


	/**
	 * Only completion is handled, so a failed or cancelled load leaves the photo unchanged.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			L.d("mAvatar.getMeasuredHeight():"+mPhotoView.getMeasuredHeight());

			// A measured height of 0 means the view has not been laid out yet. In that case the
			// image is dropped instead of being scaled to 0x0, which createScaledBitmap would
			// reject.
			if (loadedImage != null && mPhotoView.getMeasuredHeight() > 0) {
				// Scales to a square whose side is the measured height, ignoring the aspect ratio.
				// For example, a 300x200 image on a view measured at 96 px becomes 96x96.
				Bitmap btm = Bitmap.createScaledBitmap(
						loadedImage,
						mPhotoView.getMeasuredHeight(),
						mPhotoView.getMeasuredHeight(),
						false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth()/2, Color.WHITE);
				// createScaledBitmap can return the source itself when the size already matches.
				// Only a separate copy is recycled, so the bitmap returned by the loader is left
				// alone.
				if (btm != loadedImage)
					btm.recycle();
				// The rounded image is set as the background, so it draws behind any src drawable
				// of the ImageView.
				mPhotoView.setBackgroundDrawable(new BitmapDrawable(toRoundBitmap(btm1)));
			}
		}



		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};



	/**
	 * Draws a filled round rect with half-side radii on a transparent r x r bitmap, which forms a
	 * circle. The source is then drawn with SRC_IN, so only pixels inside the circle keep its
	 * colours. r uses getHeight, the laid-out height, not the measured height used for scaling,
	 * and the source is stretched to fit rect either way. The radius uses integer division, so r =
	 * 97 gives 48.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int r =  mPhotoView.getHeight();
		Bitmap backgroundBmp = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, r, r);
		canvas.drawRoundRect(rect, r / 2, r/ 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return backgroundBmp;
	}


}
