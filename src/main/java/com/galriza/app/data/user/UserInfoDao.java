package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER_INFO.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

	public static final String TABLENAME = "USER_INFO";

	/**
	 * Properties of entity UserInfo, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
	};

	public UserInfoDao(DaoConfig config) {
		super(config);
	}

	public UserInfoDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'USER_INFO' (" + //
				"'_id' INTEGER PRIMARY KEY);"); // 0: id
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_INFO'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public UserInfo readEntity(Cursor cursor, int offset) {
		UserInfo entity = new UserInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, UserInfo entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(UserInfo entity) {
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
