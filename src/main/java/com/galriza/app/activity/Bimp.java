/*
 * Builds the upload directory under FileUtils.SDPATH, creates it if needed, and lets
 * FileUtils.newImagePath write the processed copy there.
 */
package com.galriza.app.activity;

import android.content.Context;

import com.galriza.app.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 上传前的图片处理
 */
public class Bimp {

	/**
	 * 把图片转正、缩小后另存一份到应用的 upload 目录，返回新文件的路径
	 */
	public static String compressImage(Context context, String path) throws IOException {
		String dir = FileUtils.SDPATH + "upload" + File.separator;
		FileUtils.createFileDir(dir);
		return FileUtils.newImagePath(context, path, dir);
	}
}
