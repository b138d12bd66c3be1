/*
 * Creates the per-user SQLite schema of eight greenDAO tables and hands out one cached session
 * over it. createAllTables and dropAllTables call the same table helpers in the same order.
 * OpenHelper creates the tables when the database file is new, and DevOpenHelper drops and
 * recreates them when the stored version is older than SCHEMA_VERSION. The constructor registers
 * each DAO class so that newSession can build a UserDaoSession from the resulting config map. Both
 * default getters share one static session until resetDaoSession clears it.
 */
package com.galriza.app.data.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galriza.app.InWatchApp;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class UserDaoMaster extends AbstractDaoMaster {
	/**
	 * This value is passed to SQLiteOpenHelper, so raising it makes DevOpenHelper drop every table
	 * and its rows on the next open.
	 */
	public static final int SCHEMA_VERSION = 1;

	/**
	 * ifNotExists is passed on to each DAO's createTable; onCreate passes false because a new
	 * database has no tables yet.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		UserInfoDao.createTable(db, ifNotExists);
		SolutionDao.createTable(db, ifNotExists);
		HealthPlanDao.createTable(db, ifNotExists);
		EventLogDao.createTable(db, ifNotExists);
		DayIndicatorsDao.createTable(db, ifNotExists);
		BluetoothDataDao.createTable(db, ifNotExists);
		DeepReportDao.createTable(db, ifNotExists);
		TrendDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		UserInfoDao.dropTable(db, ifExists);
		SolutionDao.dropTable(db, ifExists);
		HealthPlanDao.dropTable(db, ifExists);
		EventLogDao.dropTable(db, ifExists);
		DayIndicatorsDao.dropTable(db, ifExists);
		BluetoothDataDao.dropTable(db, ifExists);
		DeepReportDao.dropTable(db, ifExists);
		TrendDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, UserDaoMaster.SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ UserDaoMaster.SCHEMA_VERSION);
			UserDaoMaster.createAllTables(db, false);
		}
	}

	/**
	 * WARNING: Drops all table on Upgrade! Simple SQLite Open Helper: Drops
	 * tables on upgrade and recreates them afterwards.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + " by dropping all tables");
			// Dropping comes before onCreate so the tables are rebuilt from the current
			// definitions; all stored rows are lost.
			UserDaoMaster.dropAllTables(db, true);
			onCreate(db);
		}
	}

	/**
	 * Each registerDaoClass call adds a DaoConfig keyed by DAO class to daoConfigMap.
	 * UserDaoSession looks up all eight by class and clones them, so a DAO left out here makes
	 * that lookup return null.
	 */
	public UserDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(UserInfoDao.class);
		registerDaoClass(SolutionDao.class);
		registerDaoClass(HealthPlanDao.class);
		registerDaoClass(EventLogDao.class);
		registerDaoClass(DayIndicatorsDao.class);
		registerDaoClass(BluetoothDataDao.class);
		registerDaoClass(DeepReportDao.class);
		registerDaoClass(TrendDao.class);
	}

	public UserDaoSession newSession() {
		return new UserDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public UserDaoSession newSession(IdentityScopeType type) {
		return new UserDaoSession(db, type, daoConfigMap);
	}

	/**
	 * Shared by getDefaultDaoSession and getDefaultDaoSessionForUser: whichever runs first decides
	 * the database file that every later caller gets, until resetDaoSession runs.
	 */
	private static UserDaoSession defaultDaoSession;

	public final static String DEFAULT_DATABASE_NAME = "inHealth-user-db";

	private static UserDaoSession getDefaultDaoSession(Context context) {
		if (defaultDaoSession == null) {
			DevOpenHelper helper = new DevOpenHelper(
					context.getApplicationContext(), DEFAULT_DATABASE_NAME,
					null);
			SQLiteDatabase db = helper.getWritableDatabase();
			UserDaoMaster daoMaster = new UserDaoMaster(db);
			defaultDaoSession = daoMaster.newSession();
		}
		return defaultDaoSession;
	}
	
	/**
	 * The file name adds the login user's furuiId, so a furuiId of 42 opens "inHealth-user-db_42"
	 * and each user has separate tables. The id is read only when no session is cached.
	 */
	public static UserDaoSession getDefaultDaoSessionForUser(Context context){
		if (defaultDaoSession == null) {
			DevOpenHelper helper = new DevOpenHelper(
					context.getApplicationContext(), (DEFAULT_DATABASE_NAME+"_"+InWatchApp.app.getLoginUser().furuiId),
					null);
			SQLiteDatabase db = helper.getWritableDatabase();
			UserDaoMaster daoMaster = new UserDaoMaster(db);
			defaultDaoSession = daoMaster.newSession();
		}
		return defaultDaoSession;
	}
	/**
	 * This only drops the reference, so the next getter call opens a new helper and session; for
	 * example, that call picks up a changed login user.
	 */
	public static void resetDaoSession() {
		defaultDaoSession = null;
	}

}
