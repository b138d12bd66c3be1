/*
 * Maps BluetoothData entities to BLUETOOTH_DATA rows for greenDAO, keyed by the Long _id column.
 * Only _id may be NULL. STEP, TYPE, CREATE_TIME and STATE are NOT NULL columns that map to
 * primitive int and long fields. bindValues writes an entity into statement parameters and
 * readEntity reads a cursor row back, and both follow the column order of Properties and the
 * CREATE TABLE statement.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.BluetoothData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BLUETOOTH_DATA.
 */
public class BluetoothDataDao extends AbstractDao<BluetoothData, Long> {

	public static final String TABLENAME = "BLUETOOTH_DATA";

	/**
	 * Properties of entity BluetoothData, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * The primitive int.class type matches the NOT NULL column, because the entity field
		 * cannot hold null.
		 */
		public final static Property Step = new Property(1, int.class, "step", false, "STEP");
		public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
		public final static Property Create_time = new Property(3, long.class, "create_time", false, "CREATE_TIME");
		public final static Property State = new Property(4, int.class, "state", false, "STATE");
	};

	public BluetoothDataDao(DaoConfig config) {
		super(config);
	}

	public BluetoothDataDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'BLUETOOTH_DATA' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'STEP' INTEGER NOT NULL," + // 1: step
				"'TYPE' INTEGER NOT NULL," + // 2: type
				"'CREATE_TIME' INTEGER NOT NULL," + // 3: create_time
				"'STATE' INTEGER NOT NULL);"); // 4: state
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BLUETOOTH_DATA'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, BluetoothData entity) {
		// The bindings are cleared first because the statement is reused. Only _id may then stay
		// unbound, and SQLite assigns a new row id in that case.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Primitive fields have no null case, so they are bound unconditionally. A field left at
		// its default is stored as 0, not NULL.
		stmt.bindLong(2, entity.getStep());
		stmt.bindLong(3, entity.getType());
		stmt.bindLong(4, entity.getCreate_time());
		stmt.bindLong(5, entity.getState());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public BluetoothData readEntity(Cursor cursor, int offset) {
		BluetoothData entity = new BluetoothData();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, BluetoothData entity, int offset) {
		// Only _id is checked with isNull. The other columns are NOT NULL, so getInt and getLong
		// read them directly, from offset+1 to offset+4.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setStep(cursor.getInt(offset + 1));
		entity.setType(cursor.getInt(offset + 2));
		entity.setCreate_time(cursor.getLong(offset + 3));
		entity.setState(cursor.getInt(offset + 4));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(BluetoothData entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(BluetoothData entity) {
		// A null entity yields a null key instead of throwing.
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
