/*
 * Maps FoodSuggestion objects to FOOD_SUGGESTION rows for greenDAO, keyed by the Long _id column.
 * createTable and dropTable manage the table, bindValues turns an entity into statement
 * parameters, and readKey and readEntity turn a cursor row back into an entity. The Properties
 * ordinals, the CREATE TABLE column list, the bind indexes and the cursor offsets all share one
 * column order, so a new column must be added to all four.
 */
package com.galriza.app.data.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galriza.app.data.common.model.FoodSuggestion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FOOD_SUGGESTION.
 */
public class FoodSuggestionDao extends AbstractDao<FoodSuggestion, Long> {

	public static final String TABLENAME = "FOOD_SUGGESTION";

	/**
	 * Properties of entity FoodSuggestion, for QueryBuilder conditions and column names. DaoConfig
	 * indexes them by ordinal, so the ordinals run 0..n-1 in column order.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
		public final static Property Diet_type = new Property(3, Integer.class, "diet_type", false, "DIET_TYPE");
	};

	public FoodSuggestionDao(DaoConfig config) {
		super(config);
	}

	public FoodSuggestionDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
		// a database that already has the table does nothing instead of failing with an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'FOOD_SUGGESTION' (" + //
				"'_id' INTEGER PRIMARY KEY," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'CONTENT' TEXT," + // 2: content
				"'DIET_TYPE' INTEGER);"); // 3: diet_type
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FOOD_SUGGESTION'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FoodSuggestion entity) {
		// The statement is reused across entities, so old bindings are cleared first. A field left
		// null below is then not bound and is stored as NULL rather than keeping the previous
		// entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Bind indexes are 1-based, one above the property ordinal, so Diet_type (ordinal 3)
			// binds at index 4. A null id leaves _id NULL, and SQLite then assigns a new row id.
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(3, content);
		}

		Integer diet_type = entity.getDiet_type();
		if (diet_type != null) {
			stmt.bindLong(4, diet_type);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public FoodSuggestion readEntity(Cursor cursor, int offset) {
		FoodSuggestion entity = new FoodSuggestion();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, FoodSuggestion entity, int offset) {
		// With offset 2, content is read from column 4. The isNull checks turn missing values into
		// null rather than 0 or an empty string.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setDiet_type(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
	}

	/** The row id SQLite assigned becomes the entity's id, so the entity can be updated later. */
	@Override
	protected Long updateKeyAfterInsert(FoodSuggestion entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(FoodSuggestion entity) {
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
