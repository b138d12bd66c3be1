/*
 * Holds one greenDAO session over the user database, with a DAO for each of eight entity tables
 * and a separate identity scope for each. The constructor copies each DaoConfig from the map that
 * UserDaoMaster builds and gives the copy an identity scope of the requested type. It then builds
 * the DAO on that copy and registers the DAO under its entity class. Callers reach the tables
 * through the getters. clear empties only the in-memory entity caches, while delete removes the
 * rows themselves.
 */
package com.galriza.app.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.galriza.app.data.user.model.BluetoothData;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.DeepReport;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.data.user.model.HealthPlan;
import com.galriza.app.data.user.model.Solution;
import com.galriza.app.data.user.model.Trend;
import com.galriza.app.data.user.model.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class UserDaoSession extends AbstractDaoSession {

	/**
	 * These are session-owned copies of the master's configs, and clear reaches each identity
	 * scope through them.
	 */
	private final DaoConfig userInfoDaoConfig;
	private final DaoConfig solutionDaoConfig;
	private final DaoConfig healthPlanDaoConfig;
	private final DaoConfig eventLogDaoConfig;
	private final DaoConfig dayIndicatorsDaoConfig;
	private final DaoConfig bluetoothDataDaoConfig;
	private final DaoConfig deepReportDaoConfig;
	private final DaoConfig trendDaoConfig;
	
	private final UserInfoDao userInfoDao;
	private final SolutionDao solutionDao;
	private final HealthPlanDao healthPlanDao;
	private final EventLogDao eventLogDao;
	private final DayIndicatorsDao dayIndicatorsDao;
	private final BluetoothDataDao bluetoothDataDao;
	private final DeepReportDao deepReportDao;
	private final TrendDao trendDao;
	
	/**
	 * daoConfigMap must hold an entry for all eight DAO classes, or get returns null and clone
	 * throws. Cloning first keeps the identity scope set up here private to this session, so two
	 * sessions from one UserDaoMaster do not share cached entities.
	 */
	public UserDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
		userInfoDaoConfig.initIdentityScope(type);

		solutionDaoConfig = daoConfigMap.get(SolutionDao.class).clone();
		solutionDaoConfig.initIdentityScope(type);
		
		healthPlanDaoConfig = daoConfigMap.get(HealthPlanDao.class).clone();
		healthPlanDaoConfig.initIdentityScope(type);
		
		eventLogDaoConfig = daoConfigMap.get(EventLogDao.class).clone();
		eventLogDaoConfig.initIdentityScope(type);
		
		dayIndicatorsDaoConfig = daoConfigMap.get(DayIndicatorsDao.class).clone();
		dayIndicatorsDaoConfig.initIdentityScope(type);
		
		bluetoothDataDaoConfig = daoConfigMap.get(BluetoothDataDao.class).clone();
		bluetoothDataDaoConfig.initIdentityScope(type);
		
		deepReportDaoConfig = daoConfigMap.get(DeepReportDao.class).clone();
		deepReportDaoConfig.initIdentityScope(type);
		
		trendDaoConfig = daoConfigMap.get(TrendDao.class).clone();
		trendDaoConfig.initIdentityScope(type);

		// DAOs are built only after their configs have identity scopes, because each greenDAO DAO
		// reads the identity scope from its config when it is constructed.
		userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
		solutionDao = new SolutionDao(solutionDaoConfig, this);
		healthPlanDao = new HealthPlanDao(healthPlanDaoConfig, this);
		eventLogDao = new EventLogDao(eventLogDaoConfig, this);
		dayIndicatorsDao = new DayIndicatorsDao(dayIndicatorsDaoConfig, this);
		bluetoothDataDao = new BluetoothDataDao(bluetoothDataDaoConfig, this);
		deepReportDao = new DeepReportDao(deepReportDaoConfig, this);
		trendDao = new TrendDao(trendDaoConfig, this);
		
		// Maps each entity class to its DAO so that the generic AbstractDaoSession methods, such
		// as insert or delete on an entity, find the right table.
		registerDao(UserInfo.class, userInfoDao);
		registerDao(Solution.class, solutionDao);
		registerDao(HealthPlan.class, healthPlanDao);
		registerDao(EventLog.class, eventLogDao);
		registerDao(DayIndicators.class, dayIndicatorsDao);
		registerDao(BluetoothData.class, bluetoothDataDao);
		registerDao(DeepReport.class, deepReportDao);
		registerDao(Trend.class, trendDao);
	}
	
	/**
	 * Drops only the cached entity instances; rows in the database stay as they are, and later
	 * loads read them again.
	 */
	public void clear() {
		userInfoDaoConfig.getIdentityScope().clear();
		solutionDaoConfig.getIdentityScope().clear();
		healthPlanDaoConfig.getIdentityScope().clear();
		eventLogDaoConfig.getIdentityScope().clear();
		dayIndicatorsDaoConfig.getIdentityScope().clear();
		bluetoothDataDaoConfig.getIdentityScope().clear();
		deepReportDaoConfig.getIdentityScope().clear();
		trendDaoConfig.getIdentityScope().clear();
	}

	public UserInfoDao getUserInfoDao() {
		return userInfoDao;
	}


	public SolutionDao getSolutionDao() {
		return solutionDao;
	}


	public HealthPlanDao getHealthPlanDao() {
		return healthPlanDao;
	}


	public EventLogDao getEventLogDao() {
		return eventLogDao;
	}


	public DayIndicatorsDao getDayIndicatorsDao() {
		return dayIndicatorsDao;
	}


	public BluetoothDataDao getBluetoothDataDao() {
		return bluetoothDataDao;
	}


	public DeepReportDao getDeepReportDao() {
		return deepReportDao;
	}


	public TrendDao getTrendDao() {
		return trendDao;
	}


	/**
	 * Runs one deleteAll per table in turn, and the method opens no transaction around them. If
	 * one call throws, the tables before it are already emptied and the ones after it are
	 * untouched.
	 */
	public void delete(){
		userInfoDao.deleteAll();
		solutionDao.deleteAll();
		healthPlanDao.deleteAll();
		eventLogDao.deleteAll();
		dayIndicatorsDao.deleteAll();
		bluetoothDataDao.deleteAll();
		deepReportDao.deleteAll();
		trendDao.deleteAll();
	}
}
