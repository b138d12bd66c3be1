/*
 * Sets up the greenDAO database for the UserDao and FoodSuggestionDao tables. The static create
 * and drop helpers act on both tables, and the open helpers call them when SQLite creates or
 * upgrades the file. The constructor registers both DAO classes so that sessions built from
 * daoConfigMap can serve them. getDefaultDaoSession opens the default database once through
 * DevOpenHelper and caches the resulting session in a static field for every later caller.
 */
package com.galriza.app.data.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galriza.app.data.user.UserDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class CommonDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 3;

    /**
     * Null until the first getDefaultDaoSession call; after that every call returns this same
     * session.
     */
    private static CommonDaoSession defaultDaoSession;

    /**
     * Must cover the same DAOs as dropAllTables and registerDaoClass in the constructor; today
     * that is UserDao and FoodSuggestionDao.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
    	UserDao.createTable(db, ifNotExists);
    	FoodSuggestionDao.createTable(db, ifNotExists);
    }
    
    /**
     * With ifExists true, as onUpgrade passes it, a table that is already absent does not make the
     * drop fail.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
    	UserDao.dropTable(db, ifExists);
    	FoodSuggestionDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the one stored in the file: a new file
            // gets onCreate, and an older one, say 2 against 3, gets onUpgrade.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a file that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop must come first, because onCreate creates the tables without IF NOT EXISTS
            // and would fail on the old ones.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public CommonDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which both newSession overloads pass to the session.
        registerDaoClass(UserDao.class);
        registerDaoClass(FoodSuggestionDao.class);
    }

    @Override
    public CommonDaoSession newSession() {
        return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CommonDaoSession newSession(IdentityScopeType type) {
        return new CommonDaoSession(db, type, daoConfigMap);
    }
    
    public static final String DEFAULT_DATABASE_NAME = "ZhongYiBang-patient-db";
    public static CommonDaoSession getDefaultDaoSession(Context context){
    	if (defaultDaoSession == null) {
			// The application context is used because the cached session outlives whatever
			// component calls this method.
			DevOpenHelper helper = new DevOpenHelper(context.getApplicationContext(), DEFAULT_DATABASE_NAME, null);
			// Opening the writable database is the step that triggers onCreate or onUpgrade.
			SQLiteDatabase db = helper.getWritableDatabase();
			CommonDaoMaster daoMaster = new CommonDaoMaster(db);
			defaultDaoSession = daoMaster.newSession();
		}
    	return defaultDaoSession;
    }

}
