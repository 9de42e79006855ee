/*
 * Reads and updates the single stored user row through UserDao, using the database from the
 * DBHelper singleton. insertOrUpdate merges the meaningful fields of the given user into the
 * stored one inside a transaction. get and clearDevice pass straight through to the DAO.
 */
package io.influx.sport.db.service;

import android.database.sqlite.SQLiteDatabase;

import io.influx.sport.db.DBHelper;
import io.influx.sport.db.dao.UserDao;
import io.influx.sport.db.model.User;

public class UserService {

	private UserDao userDao = new UserDao();

	public void initTables(SQLiteDatabase sqliteDatabase) {
		userDao.createTable(sqliteDatabase);
	}

	public void insertOrUpdate(User u) {
		SQLiteDatabase sqliteDatabase = DBHelper.getInstance()
				.getReadableDatabase();
		sqliteDatabase.beginTransaction();
		try {
			// Only an existing row is changed; when get returns null, nothing is inserted and the
			// empty transaction still commits.
			User user = userDao.get(sqliteDatabase);
			if (user != null) {
				if (u.getDevice() != null){
					user.setDevice(u.getDevice());
				}
				if (u.getDeviceMac() != null){
					user.setDeviceMac(u.getDeviceMac());
				}
				// Zero or negative numbers count as unset and keep the stored value; gender uses
				// -1 as its unset marker, so 0 is copied.
				if (u.getAge() > 0){
					user.setAge(u.getAge());
				}
				if (u.getGender() > -1){
					user.setGender(u.getGender());
				}
				if (u.getWeight() > 0){
					user.setWeight(u.getWeight());
				}
				if (u.getHeight() > 0){
					user.setHeight(u.getHeight());
				}
				if (u.getStepsGoal() > 0){
					user.setStepsGoal(u.getStepsGoal());
				}
				userDao.update(sqliteDatabase, user);
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sqliteDatabase.endTransaction();
	}

	public User get() {
		SQLiteDatabase sqliteDatabase = DBHelper.getInstance()
				.getReadableDatabase();
		User user = userDao.get(sqliteDatabase);
		return user;
	}

	public void clearDevice() {
		SQLiteDatabase sqliteDatabase = DBHelper.getInstance().getReadableDatabase();
		userDao.clearDevice(sqliteDatabase);
	}
}
