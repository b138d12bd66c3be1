/*
 * Maps DeepReport objects to rows of the DEEP_REPORT table through greenDAO's AbstractDao, keyed
 * by a Long row id. Column order is fixed in four places that must agree: the Properties ordinals,
 * the column list in createTable, the positions read in readEntity, and the parameters in
 * bindValues, which are shifted by one because SQLite statement parameters start at 1. Nullable
 * columns use object types or String, and the one NOT NULL column uses a primitive.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.DeepReport;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DEEP_REPORT.
 */
public class DeepReportDao extends AbstractDao<DeepReport, Long> {

	/**
	 * Table name used in the SQL below; it must match the quoted name in createTable and
	 * dropTable.
	 */
	public static final String TABLENAME = "DEEP_REPORT";

	/**
	 * Properties of entity DeepReport, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		/**
		 * The key is Long rather than long, so a new entity can carry null until SQLite assigns a
		 * row id; it maps to the _id column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * Primitive long because CREAT_TIME is NOT NULL; it is the only non-key column that is
		 * always bound and read without a null check.
		 */
		public final static Property Creat_time = new Property(1, long.class, "creat_time", false, "CREAT_TIME");
		public final static Property Sport_rank = new Property(2, String.class, "sport_rank", false, "SPORT_RANK");
		public final static Property Energy_daily = new Property(3, String.class, "energy_daily", false, "ENERGY_DAILY");
		public final static Property Energy_total = new Property(4, String.class, "energy_total", false, "ENERGY_TOTAL");
		public final static Property Unfinish_days = new Property(5, String.class, "unfinish_days", false, "UNFINISH_DAYS");
		public final static Property Energy_max_daily = new Property(6, String.class, "energy_max_daily", false, "ENERGY_MAX_DAILY");
		public final static Property Sport_report = new Property(7, String.class, "sport_report", false, "SPORT_REPORT");
		public final static Property Sleep_report = new Property(8, String.class, "sleep_report", false, "SLEEP_REPORT");
		public final static Property Diet_report = new Property(9, String.class, "diet_report", false, "DIET_REPORT");
		public final static Property Food_suggestion = new Property(10, String.class, "food_suggestion", false, "FOOD_SUGGESTION");
	};

	public DeepReportDao(DaoConfig config) {
		super(config);
	}

	public DeepReportDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'DEEP_REPORT', so
		// running it on a database that already has the table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'DEEP_REPORT' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'CREAT_TIME' INTEGER NOT NULL," + // 1: creat_time
				"'SPORT_RANK' TEXT," + // 2: sport_rank
				"'ENERGY_DAILY' TEXT," + // 3: energy_daily
				"'ENERGY_TOTAL' TEXT," + // 4: energy_total
				"'UNFINISH_DAYS' TEXT," + // 5: unfinish_days
				"'ENERGY_MAX_DAILY' TEXT," + // 6: energy_max_daily
				"'SPORT_REPORT' TEXT," + // 7: sport_report
				"'SLEEP_REPORT' TEXT," + // 8: sleep_report
				"'DIET_REPORT' TEXT," + // 9: diet_report
				"'FOOD_SUGGESTION' TEXT);"); // 10: food_suggestion
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEEP_REPORT'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DeepReport entity) {
		// AbstractDao reuses one compiled statement, so old bindings are cleared first; null
		// fields below are skipped rather than bound, and only this reset makes them go in as SQL
		// NULL instead of the previous row's value.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves parameter 1 unbound, so SQLite picks the next row id for the INTEGER
		// PRIMARY KEY, and updateKeyAfterInsert then copies it back.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Bound without a null check because the getter returns a primitive; parameter indexes are
		// ordinal plus one, so ordinal 1 goes to parameter 2.
		stmt.bindLong(2, entity.getCreat_time());

		String sport_rank = entity.getSport_rank();
		if (sport_rank != null) {
			stmt.bindString(3, sport_rank);
		}

		String energy_daily = entity.getEnergy_daily();
		if (energy_daily != null) {
			stmt.bindString(4, energy_daily);
		}

		String energy_total = entity.getEnergy_total();
		if (energy_total != null) {
			stmt.bindString(5, energy_total);
		}

		String unfinish_days = entity.getUnfinish_days();
		if (unfinish_days != null) {
			stmt.bindString(6, unfinish_days);
		}

		String energy_max_daily = entity.getEnergy_max_daily();
		if (energy_max_daily != null) {
			stmt.bindString(7, energy_max_daily);
		}

		String sport_report = entity.getSport_report();
		if (sport_report != null) {
			stmt.bindString(8, sport_report);
		}

		String sleep_report = entity.getSleep_report();
		if (sleep_report != null) {
			stmt.bindString(9, sleep_report);
		}

		String diet_report = entity.getDiet_report();
		if (diet_report != null) {
			stmt.bindString(10, diet_report);
		}

		String food_suggestion = entity.getFood_suggestion();
		if (food_suggestion != null) {
			stmt.bindString(11, food_suggestion);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key sits in the first column of this entity's block; offset is where that block
		// starts in the cursor, 0 for a plain query on this table.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public DeepReport readEntity(Cursor cursor, int offset) {
		DeepReport entity = new DeepReport();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, DeepReport entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// There is no isNull check because CREAT_TIME is NOT NULL. For example, with offset 3 this
		// reads cursor column 4, and sleep_report below reads column 11.
		entity.setCreat_time(cursor.getLong(offset + 1));
		entity.setSport_rank(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setEnergy_daily(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setEnergy_total(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setUnfinish_days(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setEnergy_max_daily(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setSport_report(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setSleep_report(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setDiet_report(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setFood_suggestion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(DeepReport entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(DeepReport entity) {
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
