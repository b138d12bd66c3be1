package com.galriza.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.data.model.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册图片网格：每格一张正方形缩略图，选中的图片右上角显示勾
 */
public class PhotoGirdAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageItem> dataList;

	public PhotoGirdAdapter(Activity act, List<ImageItem> list) {
		this.act = act;
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			FrameLayout cell = new FrameLayout(act);
			int size = act.getResources().getDisplayMetrics().widthPixels / 3;
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			holder.iv = new ImageView(act);
			holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			holder.selected = new TextView(act);
			holder.selected.setText("✓");
			holder.selected.setTextColor(Color.WHITE);
			holder.selected.setBackgroundColor(0xFF3D8925);
			holder.selected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.selected.setGravity(Gravity.CENTER);
			int mark = size / 4;
			cell.addView(holder.selected, new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.RIGHT));
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.imagePath, holder.iv);
		holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView selected;
	}
}
