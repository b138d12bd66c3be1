package com.galriza.app.data.common;

import android.database.sqlite.SQLiteDatabase;

import com.galriza.app.data.common.model.FoodSuggestion;
import com.galriza.app.data.user.UserDao;
import com.galriza.app.data.user.model.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of the common database, shared by every account on this phone. Every DAO built here
 * must also be registered in CommonDaoMaster.
 */
public class CommonDaoSession extends AbstractDaoSession {

	private final DaoConfig userDaoConfig;
	private final DaoConfig foodSuggestionDaoConfig;

	private final UserDao userDao;
	private final FoodSuggestionDao foodSuggestionDao;

	public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloned so this session keeps its own identity scope.
		userDaoConfig = daoConfigMap.get(UserDao.class).clone();
		userDaoConfig.initIdentityScope(type);

		foodSuggestionDaoConfig = daoConfigMap.get(FoodSuggestionDao.class).clone();
		foodSuggestionDaoConfig.initIdentityScope(type);

		userDao = new UserDao(userDaoConfig, this);
		foodSuggestionDao = new FoodSuggestionDao(foodSuggestionDaoConfig, this);

		registerDao(User.class, userDao);
		registerDao(FoodSuggestion.class, foodSuggestionDao);
	}

	/**
	 * Empties only the cached entities; the database rows stay.
	 */
	public void clear() {
		userDaoConfig.getIdentityScope().clear();
		foodSuggestionDaoConfig.getIdentityScope().clear();
	}

	public UserDao getUserDao() {
		return userDao;
	}

	public FoodSuggestionDao getFoodSuggestionDao() {
		return foodSuggestionDao;
	}

}
