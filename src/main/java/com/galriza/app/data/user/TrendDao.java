/*
 * Maps Trend objects to rows of TREND with greenDAO's AbstractDao, keyed by a Long row id. Apart
 * from the key, CREATE_TIME is the only NOT NULL column. The three report columns and DETAIL are
 * nullable text, and PERIOD is a nullable integer; each of these is bound only when non-null.
 * Column order must agree across Properties, createTable, bindValues (shifted by one) and
 * readEntity.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.Trend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TREND.
 */
public class TrendDao extends AbstractDao<Trend, Long> {

	public static final String TABLENAME = "TREND";

	/**
	 * Properties of entity Trend, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Primitive long for the NOT NULL CREATE_TIME column.
		 */
		public final static Property Create_time = new Property(1, long.class, "create_time", false, "CREATE_TIME");
		public final static Property Sport_report = new Property(2, String.class, "sport_report", false, "SPORT_REPORT");
		public final static Property Sleep_report = new Property(3, String.class, "sleep_report", false, "SLEEP_REPORT");
		public final static Property Diet_report = new Property(4, String.class, "diet_report", false, "DIET_REPORT");
		public final static Property Detail = new Property(5, String.class, "detail", false, "DETAIL");
		/**
		 * Integer rather than int, so PERIOD can round-trip as null.
		 */
		public final static Property Period = new Property(6, Integer.class, "period", false, "PERIOD");
	};

	public TrendDao(DaoConfig config) {
		super(config);
	}

	public TrendDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'TREND' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'CREATE_TIME' INTEGER NOT NULL," + // 1: create_time
				"'SPORT_REPORT' TEXT," + // 2: sport_report
				"'SLEEP_REPORT' TEXT," + // 3: sleep_report
				"'DIET_REPORT' TEXT," + // 4: diet_report
				"'DETAIL' TEXT," + // 5: detail
				"'PERIOD' INTEGER);"); // 6: period
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TREND'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Trend entity) {
		// Clears earlier bindings, since six of the seven fields can be skipped below and must
		// then go in as NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Always bound, to parameter 2 for ordinal 1, with no null check because the getter
		// returns a primitive.
		stmt.bindLong(2, entity.getCreate_time());

		String sport_report = entity.getSport_report();
		if (sport_report != null) {
			stmt.bindString(3, sport_report);
		}

		String sleep_report = entity.getSleep_report();
		if (sleep_report != null) {
			stmt.bindString(4, sleep_report);
		}

		String diet_report = entity.getDiet_report();
		if (diet_report != null) {
			stmt.bindString(5, diet_report);
		}

		String detail = entity.getDetail();
		if (detail != null) {
			stmt.bindString(6, detail);
		}

		Integer period = entity.getPeriod();
		if (period != null) {
			// The Integer is unboxed and widened for bindLong into parameter 7.
			stmt.bindLong(7, period);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads the key from the first column of this entity's block, giving null if the row has
		// no id.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Trend readEntity(Cursor cursor, int offset) {
		Trend entity = new Trend();
		// A new Trend is filled by the three-argument readEntity, which holds the single column
		// mapping.
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Trend entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCreate_time(cursor.getLong(offset + 1));
		entity.setSport_report(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setSleep_report(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setDiet_report(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setDetail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		// PERIOD is read with getInt only when the cell is not NULL; with offset 0 it comes from
		// column 6.
		entity.setPeriod(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(Trend entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Trend entity) {
		if (entity != null) {
			// Returns the id or null, and null also comes back for a null entity.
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
