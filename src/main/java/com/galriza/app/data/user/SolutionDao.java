/*
 * Maps Solution objects to rows of SOLUTION with greenDAO's AbstractDao, keyed by a Long row id.
 * The nullable String columns NAME, ENERGY_INTAKE and ENERGY_CONSUME come first, followed by three
 * NOT NULL primitive columns. As a result, bindValues and readEntity switch from null-checked to
 * unconditional access at ordinal 4. Column order must agree across Properties, createTable,
 * bindValues (shifted by one) and readEntity.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.Solution;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SOLUTION.
 */
public class SolutionDao extends AbstractDao<Solution, Long> {

	public static final String TABLENAME = "SOLUTION";

	/**
	 * Properties of entity Solution, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		/**
		 * The energy figures are stored as TEXT and may be null.
		 */
		public final static Property Energy_intake = new Property(2, String.class, "energy_intake", false, "ENERGY_INTAKE");
		public final static Property Energy_consume = new Property(3, String.class, "energy_consume", false, "ENERGY_CONSUME");
		public final static Property Create_time = new Property(4, long.class, "create_time", false, "CREATE_TIME");
		/**
		 * Primitive long: UPDATE_TIME is NOT NULL like CREATE_TIME, so both are always written.
		 */
		public final static Property Update_time = new Property(5, long.class, "update_time", false, "UPDATE_TIME");
		public final static Property Provider_id = new Property(6, int.class, "provider_id", false, "PROVIDER_ID");
	};

	public SolutionDao(DaoConfig config) {
		super(config);
	}

	public SolutionDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'SOLUTION' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'ENERGY_INTAKE' TEXT," + // 2: energy_intake
				"'ENERGY_CONSUME' TEXT," + // 3: energy_consume
				"'CREATE_TIME' INTEGER NOT NULL," + // 4: create_time
				"'UPDATE_TIME' INTEGER NOT NULL," + // 5: update_time
				"'PROVIDER_ID' INTEGER NOT NULL);"); // 6: provider_id
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SOLUTION'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Solution entity) {
		// Clears old values so that unbound nullable fields are inserted as NULL, not as the
		// previous entity's strings.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String energy_intake = entity.getEnergy_intake();
		if (energy_intake != null) {
			stmt.bindString(3, energy_intake);
		}

		String energy_consume = entity.getEnergy_consume();
		if (energy_consume != null) {
			stmt.bindString(4, energy_consume);
		}
		// Ordinals 4 to 6 bind to parameters 5 to 7 without null checks, matching the NOT NULL
		// columns.
		stmt.bindLong(5, entity.getCreate_time());
		stmt.bindLong(6, entity.getUpdate_time());
		stmt.bindLong(7, entity.getProvider_id());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset + 0 is the _id column; for a cursor that begins with this table's columns, offset
		// is 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Solution readEntity(Cursor cursor, int offset) {
		Solution entity = new Solution();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Solution entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// Each of the three nullable Strings is checked with isNull, so a NULL cell gives a null
		// field.
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setEnergy_intake(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setEnergy_consume(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		// There is no isNull check from here on; for example, with offset 2 these lines read
		// columns 6, 7 and 8.
		entity.setCreate_time(cursor.getLong(offset + 4));
		entity.setUpdate_time(cursor.getLong(offset + 5));
		entity.setProvider_id(cursor.getInt(offset + 6));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(Solution entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Solution entity) {
		// Returns null both for a null entity and for one that has no id yet.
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
