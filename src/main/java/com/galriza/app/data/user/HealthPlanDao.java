/*
 * Maps HealthPlan objects to rows of HEALTH_PLAN with greenDAO's AbstractDao, keyed by a Long row
 * id. Six of the eight non-key columns are NOT NULL and use primitive types, so bindValues binds
 * them unconditionally and readEntity reads them without null checks. Only BMI and DETAIL are
 * nullable Strings. Column order must agree across Properties, createTable, bindValues (shifted by
 * one) and readEntity.
 */
package com.galriza.app.data.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.user.model.HealthPlan;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table HEALTH_PLAN.
 */
public class HealthPlanDao extends AbstractDao<HealthPlan, Long> {

	public static final String TABLENAME = "HEALTH_PLAN";

	/**
	 * Properties of entity HealthPlan, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		/**
		 * An int field cannot hold NULL, and the matching UID column is declared INTEGER NOT NULL
		 * to match.
		 */
		public final static Property Uid = new Property(1, int.class, "uid", false, "UID");
		public final static Property Begin_time = new Property(2, long.class, "begin_time", false, "BEGIN_TIME");
		public final static Property End_time = new Property(3, long.class, "end_time", false, "END_TIME");
		public final static Property Create_time = new Property(4, long.class, "create_time", false, "CREATE_TIME");
		public final static Property Height = new Property(5, int.class, "height", false, "HEIGHT");
		public final static Property Weight = new Property(6, int.class, "weight", false, "WEIGHT");
		/**
		 * BMI is kept as TEXT and can be null, unlike height and weight, which are NOT NULL
		 * integers.
		 */
		public final static Property Bmi = new Property(7, String.class, "bmi", false, "BMI");
		public final static Property Detail = new Property(8, String.class, "detail", false, "DETAIL");
	};

	public HealthPlanDao(DaoConfig config) {
		super(config);
	}

	public HealthPlanDao(DaoConfig config, UserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'HEALTH_PLAN' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'UID' INTEGER NOT NULL," + // 1: uid
				"'BEGIN_TIME' INTEGER NOT NULL," + // 2: begin_time
				"'END_TIME' INTEGER NOT NULL," + // 3: end_time
				"'CREATE_TIME' INTEGER NOT NULL," + // 4: create_time
				"'HEIGHT' INTEGER NOT NULL," + // 5: height
				"'WEIGHT' INTEGER NOT NULL," + // 6: weight
				"'BMI' TEXT," + // 7: bmi
				"'DETAIL' TEXT);"); // 8: detail
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HEALTH_PLAN'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, HealthPlan entity) {
		// Resets all parameters; only parameters 1, 8 and 9 can be left unbound, and those then go
		// in as NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Parameters 2 to 7 follow ordinals 1 to 6, and int values such as uid and height widen to
		// long for bindLong.
		stmt.bindLong(2, entity.getUid());
		stmt.bindLong(3, entity.getBegin_time());
		stmt.bindLong(4, entity.getEnd_time());
		stmt.bindLong(5, entity.getCreate_time());
		stmt.bindLong(6, entity.getHeight());
		stmt.bindLong(7, entity.getWeight());

		String bmi = entity.getBmi();
		if (bmi != null) {
			stmt.bindString(8, bmi);
		}

		String detail = entity.getDetail();
		if (detail != null) {
			stmt.bindString(9, detail);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is at the start of this entity's columns; offset is 0 unless the cursor holds
		// other tables' columns first.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public HealthPlan readEntity(Cursor cursor, int offset) {
		HealthPlan entity = new HealthPlan();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, HealthPlan entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// Primitives are read directly because the NOT NULL columns guarantee a value. For
		// example, offset 0 reads uid from column 1 and weight from column 6.
		entity.setUid(cursor.getInt(offset + 1));
		entity.setBegin_time(cursor.getLong(offset + 2));
		entity.setEnd_time(cursor.getLong(offset + 3));
		entity.setCreate_time(cursor.getLong(offset + 4));
		entity.setHeight(cursor.getInt(offset + 5));
		entity.setWeight(cursor.getInt(offset + 6));
		// Only the last two columns may be NULL, so only they are checked before reading.
		entity.setBmi(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setDetail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(HealthPlan entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(HealthPlan entity) {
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
