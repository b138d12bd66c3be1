/*
 * Holds the app's external storage folder path, creates folders, and rewrites an image as an
 * upright, size-limited JPEG. newImagePath reads the size first, decodes at a power-of-two sample,
 * rotates by the EXIF orientation, then writes a file named by the current millisecond into the
 * given folder.
 */
package com.galriza.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件与图片存储工具
 */
public class FileUtils {

	/** 应用在外部存储上的目录，以分隔符结尾 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + File.separator + "GalriZa" + File.separator;

	/** 图片长边的最大像素，超过时按 2 的幂缩小 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Creates the folder along with any missing parents, and does nothing when it already exists.
	 */
	public static void createFileDir(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 把 srcPath 的图片按拍摄方向转正、过大时缩小后，另存为 dir 下的新 jpg 文件，返回新文件路径
	 */
	public static String newImagePath(Context context, String srcPath, String dir) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Doubles until both sides fit: 4000 x 3000 becomes 2000 x 1500 at sample 2, then 1000 x
		// 750 at sample 4, so sample ends at 4.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// A file that can't be decoded ends here as an IOException.
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + srcPath);
		}

		int degree = 0;
		// Only the three plain rotations are handled; any other orientation value keeps the image
		// as decoded.
		switch (new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		if (degree != 0) {
			Matrix m = new Matrix();
			m.setRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			bitmap.recycle();
			bitmap = rotated;
		}

		createFileDir(dir);
		// dir must end with a separator, as folders built from SDPATH do, because the name is
		// appended directly.
		String path = dir + System.currentTimeMillis() + ".jpg";
		FileOutputStream fos = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		} finally {
			// Closes the stream and frees the bitmap even when compress throws.
			fos.close();
			bitmap.recycle();
		}
		return path;
	}
}
