/*
 * Queries the MediaStore for every external image, newest first, and groups the rows into buckets
 * keyed by bucket id. The result is cached in a singleton until a caller asks for a refresh. init
 * must be called with a Context before the first getImagesBucketList, because the query runs
 * through the stored ContentResolver.
 */
package com.galriza.app.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galriza.app.data.model.ImageBucket;
import com.galriza.app.data.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取系统相册：按相册(文件夹)分组的全部图片，新拍的在前
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Insertion order is kept, so buckets appear in the order of their newest image: rows A(X),
	 * B(Y), C(X) give X=[A,C] and Y=[B].
	 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * @param refresh true 时重新查询媒体库，否则沿用上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Each call returns a new list, but the ImageBucket objects in it are the cached ones.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
				item.imagePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				bucket.imageList.add(item);
				// count is raised together with each add, so it equals imageList.size().
				bucket.count++;
			}
			cur.close();
		}
		// Marked as built even when the query returned null, so an empty result stays cached until
		// refresh is requested.
		hasBuildImagesBucketList = true;
	}
}
