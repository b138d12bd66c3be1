/*
 * Maps DayIndicators entities to DAY_INDICATORS rows for greenDAO, keyed by the Long _id column.
 * Each row holds date_time, diet, morning_sleep, night_sleep, sport and state values. Every column
 * besides _id is nullable and backed by a boxed Long, Integer or String field, so a value that was
 * never set is kept as NULL. bindValues writes an entity into statement parameters and readEntity
 * rebuilds one from a cursor row, and both rely on the column order shared with Properties and
 * CREATE TABLE.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.DayIndicators;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DAY_INDICATORS.
 */
public class DayIndicatorsDao extends AbstractDao<DayIndicators, Long> {

	public static final String TABLENAME = "DAY_INDICATORS";

	/**
	 * Properties of entity DayIndicators, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Date_time = new Property(1, Long.class, "date_time", false, "DATE_TIME");
		public final static Property Diet = new Property(2, Integer.class, "diet", false, "DIET");
		public final static Property Morning_sleep = new Property(3, Integer.class, "morning_sleep", false, "MORNING_SLEEP");
		public final static Property Night_sleep = new Property(4, Integer.class, "night_sleep", false, "NIGHT_SLEEP");
		/**
		 * Sport is the only TEXT column; the other columns hold integers.
		 */
		public final static Property Sport = new Property(5, String.class, "sport", false, "SPORT");
		public final static Property State = new Property(6, Integer.class, "state", false, "STATE");
	};

	public DayIndicatorsDao(DaoConfig config) {
		super(config);
	}

	public DayIndicatorsDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The seven columns run in the same order as the Properties ordinals 0 to 6. _id, declared
		// INTEGER PRIMARY KEY, is SQLite's row id.
		db.execSQL("CREATE TABLE " + constraint + "'DAY_INDICATORS' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'DATE_TIME' INTEGER," + // 1: date_time
				"'DIET' INTEGER," + // 2: diet
				"'MORNING_SLEEP' INTEGER," + // 3: morning_sleep
				"'NIGHT_SLEEP' INTEGER," + // 4: night_sleep
				"'SPORT' TEXT," + // 5: sport
				"'STATE' INTEGER);"); // 6: state
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DAY_INDICATORS'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DayIndicators entity) {
		// The statement is reused, so bindings are cleared first. Each null field below is then
		// skipped and stored as NULL instead of carrying a value from the previous entity.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Long date_time = entity.getDate_time();
		if (date_time != null) {
			stmt.bindLong(2, date_time);
		}

		Integer diet = entity.getDiet();
		if (diet != null) {
			stmt.bindLong(3, diet);
		}

		Integer morning_sleep = entity.getMorning_sleep();
		if (morning_sleep != null) {
			stmt.bindLong(4, morning_sleep);
		}

		Integer night_sleep = entity.getNight_sleep();
		if (night_sleep != null) {
			stmt.bindLong(5, night_sleep);
		}

		String sport = entity.getSport();
		if (sport != null) {
			stmt.bindString(6, sport);
		}

		Integer state = entity.getState();
		if (state != null) {
			// State has ordinal 6 and so binds at index 7, the last parameter.
			stmt.bindLong(7, state);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public DayIndicators readEntity(Cursor cursor, int offset) {
		DayIndicators entity = new DayIndicators();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, DayIndicators entity, int offset) {
		// With offset 0, columns 0 to 6 fill id through state. The isNull checks keep an unset
		// diet or sleep value null instead of reading it as 0.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setDate_time(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setDiet(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setMorning_sleep(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setNight_sleep(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setSport(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(DayIndicators entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(DayIndicators entity) {
		// A null entity gives a null key.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO update rows of this entity in place.
		return true;
	}

}
