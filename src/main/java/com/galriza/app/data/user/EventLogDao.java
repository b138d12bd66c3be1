/*
 * Maps EventLog objects to rows of EVENT_LOG with greenDAO's AbstractDao, keyed by a Long row id.
 * Every column except the key is nullable, so every field has an object type. Each field is bound
 * only when non-null and is read back as null when the cursor cell is NULL. Column order must
 * agree across Properties, createTable, bindValues (shifted by one) and readEntity.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.EventLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table EVENT_LOG.
 */
public class EventLogDao extends AbstractDao<EventLog, Long> {

	public static final String TABLENAME = "EVENT_LOG";

	/**
	 * Properties of entity EventLog, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Long, not long: CREATE_TIME has no NOT NULL, so a missing time stays null through a
		 * write and a read.
		 */
		public final static Property Create_time = new Property(1, Long.class, "create_time", false, "CREATE_TIME");
		/**
		 * Integer columns are stored as SQLite INTEGER; bindValues widens them with bindLong and
		 * readEntity narrows them with getInt.
		 */
		public final static Property Health_action_cat_id = new Property(2, Integer.class, "health_action_cat_id", false, "HEALTH_ACTION_CAT_ID");
		public final static Property Provider_id = new Property(3, Integer.class, "provider_id", false, "PROVIDER_ID");
		public final static Property Detail = new Property(4, String.class, "detail", false, "DETAIL");
		public final static Property State = new Property(5, Integer.class, "state", false, "STATE");
		public final static Property Device_id = new Property(6, String.class, "device_id", false, "DEVICE_ID");
	};

	public EventLogDao(DaoConfig config) {
		super(config);
	}

	public EventLogDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'EVENT_LOG' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'CREATE_TIME' INTEGER," + // 1: create_time
				"'HEALTH_ACTION_CAT_ID' INTEGER," + // 2: health_action_cat_id
				"'PROVIDER_ID' INTEGER," + // 3: provider_id
				"'DETAIL' TEXT," + // 4: detail
				"'STATE' INTEGER," + // 5: state
				"'DEVICE_ID' TEXT);"); // 6: device_id
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_LOG'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, EventLog entity) {
		// Clearing first matters most here, since any of the seven fields may be null and skipped,
		// and an unbound parameter then goes in as NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Long create_time = entity.getCreate_time();
		if (create_time != null) {
			stmt.bindLong(2, create_time);
		}

		Integer health_action_cat_id = entity.getHealth_action_cat_id();
		if (health_action_cat_id != null) {
			// The Integer is unboxed and widened to long, and the value reads back unchanged
			// through getInt.
			stmt.bindLong(3, health_action_cat_id);
		}

		Integer provider_id = entity.getProvider_id();
		if (provider_id != null) {
			stmt.bindLong(4, provider_id);
		}

		String detail = entity.getDetail();
		if (detail != null) {
			stmt.bindString(5, detail);
		}

		Integer state = entity.getState();
		if (state != null) {
			stmt.bindLong(6, state);
		}

		String device_id = entity.getDevice_id();
		if (device_id != null) {
			stmt.bindString(7, device_id);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is the index of this table's first column in the cursor, so the key is at offset
		// + 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public EventLog readEntity(Cursor cursor, int offset) {
		EventLog entity = new EventLog();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, EventLog entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// Each column is checked with isNull before reading, because getLong and getInt return
		// primitives and cannot express NULL.
		entity.setCreate_time(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setHealth_action_cat_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setProvider_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setDetail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		// DEVICE_ID is the last column, at offset + 6; a join that places this block at offset 5
		// reads it from column 11.
		entity.setDevice_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(EventLog entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(EventLog entity) {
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
