/*
 * Shows the logged-in user's weekly report: name, weight, BMI band, a round avatar, and the sport,
 * sleep and diet figures stored in the local DeepReport table for the row whose creation time
 * equals Utils.getLastSundayTime(). onCreateView gets the DAO, calls
 * UserDataDownload.downloadReport() and runs initView. onResume then fills the user fields,
 * computes BMI, runs initView again and posts the avatar load. initView looks up every view and
 * posts getDeep 50 ms later. getDeep writes the report values into those views and builds a share
 * sentence in the field text.
 */
package com.galriza.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.BaseFragment;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.user.DeepReportDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.data.user.model.DeepReport;
import com.galriza.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor takes a SlideMenu, so this suppresses the lint rule that fragments need a
 * public no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class DeepReportFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView iv_share;
	private ImageView iv_left;
	private ImageView head_img;
	Bitmap bitmap;
	private TextView name, mbmi, energydaily, energytotal, unfinishdays,
			energymaxdaily, totalrunning, runningtimeduration, totalsteps,
			totalstepsdistance, invaliddays, avgdeeptime, avgsleeptime,
			overintake, avgbreakfastenergy, avglunchenergy, avgsupperenergy,
			foodsuggestion, mweight;
	private TextView mhealthleve, sportrank;
	private TextView nodataadvice;

	int weight, height;
	float bmi;
	private View contentView;

	/**
	 * The menu goes to BaseFragment; onClick reads it back as slideMenu.
	 */
	public DeepReportFragment(SlideMenu slideMenu) {
		super(slideMenu);
	}

	DeepReportDao mDeepReportDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Appended as the last part of the share sentence built in getDeep.
	 */
	String piUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from the container are not applied.
		contentView = inflater.inflate(R.layout.fragment_deepreport, null);

		if (contentView != null) {

			// Must be set before initView runs, because the getDeep call that initView posts reads
			// mDeepReportDao.
			mDeepReportDao = UserDaoMaster.getDefaultDaoSessionForUser(
					getActivity()).getDeepReportDao();

			// 下载深度报告
			UserDataDownload.getInstance(getActivity()).downloadReport();

			// initView also runs from onResume, so on first display the view lookups and the
			// getDeep post both happen twice.
			initView();
			return contentView;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mweight.setText(getString(R.string.current_weight)
				+ InWatchApp.app.getLoginUser().userWeight + "kg");

		name.setText(InWatchApp.app.getLoginUser().userName);

		// getBMIData writes to mbmi and mhealthleve, which are already set because onCreateView
		// ran initView first.
		getBMIData();
		initView();

		// The avatar is requested 20 ms later, and only when userPhoto is neither null nor empty;
		// imgLoaderListener handles the result.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (InWatchApp.app.getLoginUser().userPhoto != null
						&& !InWatchApp.app.getLoginUser().userPhoto.equals("")) {

					ImageLoader.getInstance().loadImage(
							InWatchApp.app.getLoginUser().userPhoto, options,
							imgLoaderListener);

				}

			}
		}, 20);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	DisplayImageOptions options;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView() {

		iv_share = (ImageView) contentView.findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);

		iv_left = (ImageView) contentView.findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);

		head_img = (ImageView) contentView.findViewById(R.id.head_img);
		name = (TextView) contentView.findViewById(R.id.name);
		mbmi = (TextView) contentView.findViewById(R.id.bmi);
		mweight = (TextView) contentView.findViewById(R.id.weight);
		nodataadvice = (TextView) contentView.findViewById(R.id.nodata_advice);
		mhealthleve = (TextView) contentView.findViewById(R.id.health_leve);
		sportrank = (TextView) contentView.findViewById(R.id.sport_rank);
		energydaily = (TextView) contentView.findViewById(R.id.energy_daily);
		energytotal = (TextView) contentView.findViewById(R.id.energy_total);
		unfinishdays = (TextView) contentView.findViewById(R.id.unfinish_days);
		energymaxdaily = (TextView) contentView
				.findViewById(R.id.energy_max_daily);
		totalrunning = (TextView) contentView.findViewById(R.id.total_running);
		runningtimeduration = (TextView) contentView
				.findViewById(R.id.running_time_duration);
		totalsteps = (TextView) contentView.findViewById(R.id.total_steps);
		totalstepsdistance = (TextView) contentView
				.findViewById(R.id.total_steps_distance);
		invaliddays = (TextView) contentView.findViewById(R.id.invalid_days);
		avgdeeptime = (TextView) contentView.findViewById(R.id.avg_deep_time);
		avgsleeptime = (TextView) contentView.findViewById(R.id.avg_sleep_time);
		overintake = (TextView) contentView.findViewById(R.id.over_intake);
		avgbreakfastenergy = (TextView) contentView
				.findViewById(R.id.avg_breakfast_energy);
		avglunchenergy = (TextView) contentView
				.findViewById(R.id.avg_lunch_energy);
		avgsupperenergy = (TextView) contentView
				.findViewById(R.id.avg_supper_energy);
		foodsuggestion = (TextView) contentView
				.findViewById(R.id.food_suggestion);

		// new Handler() binds to the calling thread's looper, so getDeep later runs on that same
		// thread and can touch the views.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getDeep();
			}
		}, 50);

	}

	/**
	 * Only onLoadingComplete does anything; failures and cancels leave head_img unchanged.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		public void onLoadingStarted(String imageUri, View view) {
		}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap bm) {

			L.d("mAvatar.getMeasuredHeight():" + head_img.getMeasuredHeight());

			if (bm != null) {
				// Scales to a square of img_size_72 in pixels, with getDimension's float cut to
				// int. For example, 144 px gives a 144×144 bitmap that is rounded with a white
				// border at radius 72, half its width.
				Bitmap btm = Bitmap.createScaledBitmap(bm,

				(int) getResources().getDimension(R.dimen.img_size_72), (int) (getResources()
						.getDimension(R.dimen.img_size_72)), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm,
						btm.getWidth() / 2, Color.WHITE);
				// createScaledBitmap can hand back the source when the size already matches, so
				// the intermediate is recycled only when it is a separate object; otherwise the
				// loader's bitmap would be destroyed.
				if (btm != bm)
					btm.recycle();
				head_img.setImageBitmap(null);
				head_img.setImageBitmap(btm1);
			}

		}

		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	UMImage umImg;

	String text;

	/**
	 * Reads last Sunday's rows and shows nodataadvice when there are none. Otherwise it writes
	 * each row into the same views, so the last row wins. The try surrounds the whole loop, so a
	 * missing JSON key stops all rows at that point and leaves later views with their old text.
	 */
	public void getDeep() {

		List<DeepReport> deepReport = getDeepReport(Utils
				.getLastSundayTime());
		try {

			// loadAll is used only for its size; an empty table and a week without a matching row
			// both lead to the advice text.
			if (mDeepReportDao.loadAll().size() == 0
					|| deepReport.isEmpty()) {
				nodataadvice.setVisibility(View.VISIBLE);
			} else {
				nodataadvice.setVisibility(View.GONE);
				for (DeepReport log : deepReport) {

					sportrank.setText(log.getSport_rank());
					energydaily.setText(log.getEnergy_daily());
					energytotal.setText(log.getEnergy_total());
					unfinishdays.setText(log.getUnfinish_days());
					energymaxdaily.setText(log.getEnergy_max_daily());
					foodsuggestion.setText(log.getFood_suggestion());

					JSONObject jsp = new JSONObject(log.getSport_report());

					// The + "" makes a String, because TextView.setText(int) would treat the
					// number as a resource id.
					totalrunning.setText(jsp.getInt("total_running") + "");

					runningtimeduration.setText(jsp
							.getString("running_time_duration"));

					totalsteps.setText(jsp.getInt("total_steps") + "");

					// steps_time is optional; when it is absent, totalstepsdistance keeps whatever
					// text it had.
					if (jsp.has("steps_time")) {
						totalstepsdistance
								.setText(jsp.getString("steps_time"));
					}

					JSONObject jsl = new JSONObject(log.getSleep_report());

					avgdeeptime.setText(jsl.getString("avg_deep_time"));

					avgsleeptime.setText(jsl.getString("avg_sleep_time"));

					invaliddays.setText(jsl.getInt("invalid_days") + "");

					JSONObject jdi = new JSONObject(log.getDiet_report());

					overintake.setText(jdi.getString("over_intake"));

					avgbreakfastenergy.setText(jdi
							.getString("avg_breakfast_energy"));

					avglunchenergy.setText(jdi.getString("avg_lunch_energy"));

					avgsupperenergy.setText(jdi.getString("avg_supper_energy"));

					// Built from the same parsed sport, sleep and energy values, so it matches the
					// last row shown.
					text = "我用#inWatch Pi#上周内走了"
							+ jsp.getString("total_steps") + "步，跑步"
							+ jsp.getInt("total_running") + "公里，总消耗"
							+ log.getEnergy_total() + "千卡，平均每日睡眠"
							+ jsl.getString("avg_sleep_time") + "小时; 下载："
							+ piUrl;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 獲取報告
	 * 
	 * @param time
	 */
	public List<DeepReport> getDeepReport(long time) {

		// Looks the DAO up again rather than using mDeepReportDao, and matches Creat_time exactly,
		// so the stored value must equal getLastSundayTime() to the unit.
		QueryBuilder<DeepReport> qb = UserDaoMaster
				.getDefaultDaoSessionForUser(getActivity()).getDeepReportDao()
				.queryBuilder();
		qb.where(DeepReportDao.Properties.Creat_time.eq(time));
		List<DeepReport> deepreportList = qb.list();

		return deepreportList;
	}

	@Override
	public void onClick(View v) {
		// Any click first closes an open slide menu; only iv_left has further handling, so a click
		// on iv_share just closes the menu.
		if (slideMenu.isOpen()) {
			slideMenu.close(true);
		}

		switch (v.getId()) {
		case R.id.iv_left:
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;

		}
	}

	private void getBMIData() {

		weight = InWatchApp.app.getLoginUser().userWeight;
		height = InWatchApp.app.getLoginUser().userHeight;

		// Weight in kg over height in metres squared, evaluated as ((h/100)*h)/100 in float. For
		// example, 70 kg and 175 cm gives 3.0625 and a BMI of 22.86, shown as "BMI: 22". A height
		// of 0 gives Infinity, or NaN when weight is also 0.
		bmi = weight / ((float) height / 100 * (float) height / 100);

		mbmi.setText("BMI: " + (int) (bmi));

		// Bands use the float value while the text shows it cut to an int, so 25.4 shows "BMI: 25"
		// but falls in overweight. NaN fails every test and lands in lean.
		if (18 <= bmi && bmi <= 25) {
			mhealthleve.setText(R.string.normal_weight);
		} else if (25 < bmi && bmi <= 30) {
			mhealthleve.setText(R.string.overweight);
		} else if (30 < bmi && bmi <= 35) {
			mhealthleve.setText(R.string.mild_obesity);
		} else if (35 < bmi && bmi <= 40) {
			mhealthleve.setText(R.string.moderate_obesity);
		} else if (40 < bmi) {
			mhealthleve.setText(R.string.severe_obesity);
		} else {
			// 偏瘦
			mhealthleve.setText(R.string.lean);
		}

	}
}
