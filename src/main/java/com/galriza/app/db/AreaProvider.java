/*
 * Serves read-only queries over a bundled SQLite area database through the ContentProvider
 * interface. onCreate first asks checkDatabase to open the file at DBPATH plus DBNAME. Only when
 * that gives no handle does it copy area.db from the app assets to that path and then open it.
 * query maps the URI through the static matcher, built from DBUtil constants, to one of three
 * tables and passes the other arguments straight to SQLiteDatabase.query. The shared database
 * field is set during onCreate and read by each query; the write methods change nothing.
 */
package com.galriza.app.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AreaProvider extends ContentProvider {
	public static final String DBNAME = "area.db";
	public static final String DBPATH = "data/data/com.galriza.app/";
	SQLiteDatabase database;
	private static final UriMatcher uMatcher;
	static {
		// Only the three exact table paths are registered, so a URI with an extra segment, such as
		// a row id after the table name, gets NO_MATCH.
		uMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uMatcher.addURI(DBUtil.AUTOHORITY, DBUtil.TABLE_AREA, DBUtil.AREA_ITEM);
		uMatcher.addURI(DBUtil.AUTOHORITY, DBUtil.TABLE_CITY, DBUtil.CITY_ITEM);
		uMatcher.addURI(DBUtil.AUTOHORITY, DBUtil.TABLE_PROVINCE, DBUtil.PROVINCE_ITEM);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns zero rows affected; nothing is deleted through this provider.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		if (!checkDatabase()) {
			// copy the bundled database out of the assets on first use
			try {
				InputStream is = this.getContext().getAssets().open(DBNAME);
				String outFileName = DBPATH + DBNAME;
				OutputStream os = new FileOutputStream(outFileName);
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream; a
				// 2500-byte asset is written as 1024, 1024 and 452 bytes.
				byte[] buffer = new byte[1024];
				int temp = 0;
				while (true) {
					temp = is.read(buffer);
					if (temp <= 0) {
						break;
					}
					os.write(buffer, 0, temp);
				}
				os.flush();
				os.close();
				is.close();
			} catch (IOException e) {

			}
			database = SQLiteDatabase.openDatabase(DBPATH + DBNAME, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		// Reports success whether or not the copy and open worked.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor mCursor;
		switch (uMatcher.match(uri)) {
		case DBUtil.CITY_ITEM:
			mCursor = database.query(DBUtil.TABLE_CITY, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case DBUtil.PROVINCE_ITEM:
			mCursor = database.query(DBUtil.TABLE_PROVINCE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case DBUtil.AREA_ITEM:
			mCursor = database.query(DBUtil.TABLE_AREA, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		default:
			// Any URI the matcher does not know, including NO_MATCH, ends here instead of
			// returning a cursor.
			throw new IllegalArgumentException("Unkonwn uri " + uri);
		}
		return mCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Returns true when the open succeeds. A SQLiteException is caught, so on first use the field
	 * stays null and the result is false.
	 */
	private boolean checkDatabase() {
		boolean isCheck = false;
		try {
			database = SQLiteDatabase.openDatabase(DBPATH + DBNAME, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {

		}
		if (database != null) {
			isCheck = true;
		}
		return isCheck;
	}
}
