/*
 * Fills a grid with local image thumbnails and marks the selected ones, reading each ImageItem's
 * path and isSelected flag only at bind time. A null list shows as an empty grid, and a caller
 * that changes isSelected must call notifyDataSetChanged for the tick to update.
 */
package com.galriza.app.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.R;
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
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			// Cell height is set once, on inflation, to one third of the screen width; for example
			// 1080 px wide gives 360 px cells, and recycled views keep that height.
			convertView.getLayoutParams().height = act.getResources().getDisplayMetrics().widthPixels / 3;
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (TextView) convertView.findViewById(R.id.isselected);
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
