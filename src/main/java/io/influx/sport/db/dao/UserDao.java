/*
 * Keeps user profile rows in a SQLite table keyed by a string key. createTable makes the table and
 * seeds one row with a random UUID key, and that private insert is the only way this class adds
 * rows. After that, callers read the row with get or listAll, change it with update, and wipe the
 * device fields with clearDevice. Every method works on a database handed in by the caller.
 */
package io.influx.sport.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.influx.sport.db.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserDao {

    private static final String KEY = "key";
    private static final String DEVICE = "device";
    private static final String DEVICEMAC = "device_mac";
    private static final String AGE = "age";
    private static final String GENDER = "gender";
    private static final String WEIGHT = "weight";
    private static final String HEIGHT = "height";
    private static final String STEPGOAL = "steps_goal";
    private static final String TABLE_NAME = "user";
    /**
     * Age, gender and steps goal are integer columns, weight and height floats, and the device
     * fields text.
     */
    private static final String SQL_CREATE_TABLE = "create table user(" +
            "key varchar[255] primary key," +
            "device varchar[255]," +
            "device_mac varchar[255]," +
            "age integer[5]," +
            "gender integer[5]," +
            "weight float," +
            "height float," +
            "steps_goal integer[6]" +
            ")";

    public void createTable(SQLiteDatabase sqliteDatabase) {
        sqliteDatabase.execSQL(SQL_CREATE_TABLE);
        User u = new User();
        u.setKey(UUID.randomUUID().toString());
        // Seeded with a fresh User, so every column except key holds whatever that new object
        // returns.
        insert(sqliteDatabase, u);
    }

    private void insert(SQLiteDatabase sqliteDatabase, User user) {
        ContentValues values = new ContentValues();
        values.put(KEY, user.getKey());
        values.put(DEVICE, user.getDevice());
        values.put(DEVICEMAC, user.getDeviceMac());
        values.put(AGE, user.getAge());
        values.put(GENDER, user.getGender());
        values.put(WEIGHT, user.getWeight());
        values.put(HEIGHT, user.getHeight());
        values.put(STEPGOAL, user.getStepsGoal());
        sqliteDatabase.insert(TABLE_NAME, null, values);
    }

    public void update(SQLiteDatabase sqliteDatabase, User user) {
        ContentValues values = new ContentValues();
        values.put(DEVICE, user.getDevice());
        values.put(DEVICEMAC, user.getDeviceMac());
        values.put(AGE, user.getAge());
        values.put(GENDER, user.getGender());
        values.put(WEIGHT, user.getWeight());
        values.put(HEIGHT, user.getHeight());
        values.put(STEPGOAL, user.getStepsGoal());
        // Matches on key and writes every other column; the key itself never changes, and an
        // unknown key updates nothing.
        sqliteDatabase.update(TABLE_NAME, values, KEY + "=?", new String[]{user.getKey()});
    }

    /**
     * Reads every row the unordered query returns, closing the cursor before returning; an empty
     * table gives an empty list.
     */
    public List<User> listAll(SQLiteDatabase sqliteDatabase) {
        Cursor cursor = sqliteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        List<User> userList = new ArrayList<User>();
        while (cursor.moveToNext()) {
            User user = new User();
            user.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
            user.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
            user.setDeviceMac(cursor.getString(cursor.getColumnIndex(DEVICEMAC)));
            user.setAge(cursor.getInt(cursor.getColumnIndex(AGE)));
            user.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
            user.setWeight(cursor.getFloat(cursor.getColumnIndex(WEIGHT)));
            user.setHeight(cursor.getFloat(cursor.getColumnIndex(HEIGHT)));
            user.setStepsGoal(cursor.getInt(cursor.getColumnIndex(STEPGOAL)));
            userList.add(user);
        }
        cursor.close();
        return userList;
    }

    /**
     * Returns the first row the unordered query yields, or null when the table is empty.
     */
    public User get(SQLiteDatabase sqliteDatabase) {
        Cursor cursor = sqliteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        User user = null;
        // moveToNext on a fresh cursor moves to the first row, so only one row is read.
        if(cursor.moveToNext()) {
            user = new User();
            user.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
            user.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
            user.setDeviceMac(cursor.getString(cursor.getColumnIndex(DEVICEMAC)));
            user.setAge(cursor.getInt(cursor.getColumnIndex(AGE)));
            user.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
            user.setWeight(cursor.getFloat(cursor.getColumnIndex(WEIGHT)));
            user.setHeight(cursor.getFloat(cursor.getColumnIndex(HEIGHT)));
            user.setStepsGoal(cursor.getInt(cursor.getColumnIndex(STEPGOAL)));
        }
        cursor.close();
        return user;
    }

    public int count(SQLiteDatabase sqliteDatabase) {
        Cursor countCursor = sqliteDatabase.query(TABLE_NAME, new String[]{KEY}, null, null, null, null, null);
        // The row count comes from the cursor's getCount over a query of the key column only.
        int count = countCursor.getCount();
        countCursor.close();
        return count;
    }

    public int countByKey(SQLiteDatabase sqliteDatabase, String key) {
        // Because key is the primary key, this is 0 or 1.
        Cursor countCursor = sqliteDatabase.query(TABLE_NAME, new String[]{KEY}, KEY + "=?", new String[]{key}, null, null, null);
        int count = countCursor.getCount();
        countCursor.close();
        return count;
    }

    public void clearDevice(SQLiteDatabase sqliteDatabase) {
        // No where clause: device and device_mac are set to null on every row.
        String sql = "update " + TABLE_NAME + " set " + DEVICE + "=null, " + DEVICEMAC + "=null";
        sqliteDatabase.execSQL(sql);
    }

}
