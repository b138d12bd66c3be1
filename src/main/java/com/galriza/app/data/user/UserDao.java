/*
 * Maps User objects to rows of USER with greenDAO's AbstractDao, keyed by a Long row id and
 * storing three nullable text fields. Its session constructor takes a CommonDaoSession, not a
 * UserDaoSession. Column order must agree across Properties, createTable, bindValues (shifted by
 * one) and readEntity.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.common.CommonDaoSession;
import com.galriza.app.data.user.model.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER.
 */
public class UserDao extends AbstractDao<User, Long> {

	public static final String TABLENAME = "USER";

	/**
	 * Properties of entity User, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * USER_ID is text, separate from the numeric _id row key, and may be null.
		 */
		public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
		public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
		public final static Property UserPhoto = new Property(3, String.class, "userPhoto", false, "USER_PHOTO");
	};

	public UserDao(DaoConfig config) {
		super(config);
	}

	public UserDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'USER_ID' TEXT," + // 1: userId
				"'USER_NAME' TEXT," + // 2: userName
				"'USER_PHOTO' TEXT);"); // 3: userPhoto
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, User entity) {
		// Clears old bindings so any null text field is stored as NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves parameter 1 unbound, which lets SQLite assign the next row id.
			stmt.bindLong(1, id);
		}

		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(2, userId);
		}

		String userName = entity.getUserName();
		if (userName != null) {
			stmt.bindString(3, userName);
		}

		String userPhoto = entity.getUserPhoto();
		if (userPhoto != null) {
			stmt.bindString(4, userPhoto);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this table's four columns start in the cursor, and the key is the first
		// of them.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public User readEntity(Cursor cursor, int offset) {
		User entity = new User();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, User entity, int offset) {
		// Every column is nullable, so each is checked with isNull; with offset 4, userPhoto comes
		// from column 7.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUserPhoto(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(User entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(User entity) {
		// Null for a null entity and for a User that has no id yet.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
