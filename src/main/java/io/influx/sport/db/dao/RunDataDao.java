/*
 * Stores and queries run records in a single SQLite table, one row per record keyed by a string
 * key. insert and update copy every column from a RunData, with the params map flattened by
 * paramsToString into one sorted key:value string. listByParams builds a filtered select from
 * whichever arguments are non-null and rebuilds each row, turning the stored string back into a
 * map with paramsToMap. Every method takes the open database from the caller, so the table must
 * already exist via createTable.
 */
package io.influx.sport.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.influx.library.utils.LogUtils;
import io.influx.sport.db.model.RunData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunDataDao {

    /**
     * Column names used by every statement; they must match the names in SQL_CREATE_TABLE.
     */
    private String KEY = "key";
    private String DEVICE = "device";
    private String PARAMS = "params";
    private String YEAR = "year";
    private String MONTH = "month";
    private String WEEK = "week";
    private String DAY = "day";
    private String HOUR = "hour";
    private String MINUTE = "minute";
    private String VALUE = "value";
    private static final String TABLE_NAME = "run_date";
    /**
     * value is the only integer column; every other column, including the time parts, is stored as
     * text, and key is the primary key.
     */
    private static final String SQL_CREATE_TABLE = "create table run_date(" +
            "key varchar[255] primary key," +
            "device varchar[255]," +
            "params varchar[255]," +
            "year varchar[255]," +
            "month varchar[255]," +
            "week varchar[255]," +
            "day varchar[255]," +
            "hour varchar[255]," +
            "minute varchar[255]," +
            "value integer[5]" +
            ")";

    public void createTable(SQLiteDatabase sqliteDatabase) {
        sqliteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * A second insert with an existing key violates the primary key; SQLiteDatabase.insert reports
     * that by returning -1, not by throwing.
     */
    public void insert(SQLiteDatabase sqliteDatabase, RunData runData) {
        ContentValues cvs = new ContentValues();
        cvs.put(KEY, runData.getKey());
        cvs.put(DEVICE, runData.getDevice());
        cvs.put(PARAMS, paramsToString(runData.getParams()));
        cvs.put(YEAR, runData.getYear());
        cvs.put(MONTH, runData.getMonth());
        cvs.put(WEEK, runData.getWeek());
        cvs.put(DAY, runData.getDay());
        cvs.put(HOUR, runData.getHour());
        cvs.put(MINUTE, runData.getMinute());
        cvs.put(VALUE, runData.getValue());
        sqliteDatabase.insert(TABLE_NAME, null, cvs);
    }

    /**
     * Rewrites all non-key columns of the row whose key matches; with no such row nothing changes.
     */
    public void update(SQLiteDatabase sqliteDatabase, RunData runData) {
        ContentValues cvs = new ContentValues();
        cvs.put(DEVICE, runData.getDevice());
        cvs.put(PARAMS, paramsToString(runData.getParams()));
        cvs.put(YEAR, runData.getYear());
        cvs.put(MONTH, runData.getMonth());
        cvs.put(WEEK, runData.getWeek());
        cvs.put(DAY, runData.getDay());
        cvs.put(HOUR, runData.getHour());
        cvs.put(MINUTE, runData.getMinute());
        cvs.put(VALUE, runData.getValue());
        sqliteDatabase.update(TABLE_NAME, cvs, KEY + "=?", new String[]{runData.getKey()});
    }

    public List<RunData> listByParams(SQLiteDatabase sqliteDatabase, String device, Map<String, String> params, String year, String month, String week, String day, String hour, String minute) {
        StringBuffer sb = new StringBuffer(512);
        sb.append("select ");
        sb.append(" * ");
        sb.append(" from");
        sb.append(" " + TABLE_NAME + " ");
        // where 1=1 lets each optional clause start with and. Example: device d1 and day 12 give
        // ... where 1=1 and device=? and day=? with args [d1, 12]. All-null arguments return every
        // row.
        sb.append(" where 1=1 ");

        // values are bound as query arguments
        List<String> args = new ArrayList<String>();
        if(device != null) {
            sb.append(" and " + DEVICE + "=?");
            args.add(device);
        }
        if(params != null) {
            // Compared against the flattened string, so key order in the map does not matter. A
            // null filter differs from an empty map: null adds no clause, while an empty map
            // matches only rows saved as notparams.
            sb.append(" and " + PARAMS + "=?");
            args.add(paramsToString(params));
        }
        if(year != null) {
            sb.append(" and " + YEAR + "=?");
            args.add(year);
        }
        if(month != null) {
            sb.append(" and " + MONTH + "=?");
            args.add(month);
        }
        if(week != null) {
            sb.append(" and " + WEEK + "=?");
            args.add(week);
        }
        if(day != null) {
            sb.append(" and " + DAY + "=?");
            args.add(day);
        }
        if(hour != null) {
            sb.append(" and " + HOUR + "=?");
            args.add(hour);
        }
        if(minute != null) {
            sb.append(" and " + MINUTE + "=?");
            args.add(minute);
        }
        LogUtils.d("hema", sb.toString());
        Cursor cursor = sqliteDatabase.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
        LogUtils.d("hema", "count : " + cursor.getCount());
        List<RunData> runDataList = new ArrayList<RunData>();
        while (cursor.moveToNext()) {
            RunData runData = new RunData();
            runData.setKey(cursor.getString(cursor.getColumnIndex(KEY)));
            runData.setDevice(cursor.getString(cursor.getColumnIndex(DEVICE)));
            runData.setYear(cursor.getString(cursor.getColumnIndex(YEAR)));
            runData.setMonth(cursor.getString(cursor.getColumnIndex(MONTH)));
            runData.setDay(cursor.getString(cursor.getColumnIndex(DAY)));
            runData.setWeek(cursor.getString(cursor.getColumnIndex(WEEK)));
            runData.setHour(cursor.getString(cursor.getColumnIndex(HOUR)));
            runData.setMinute(cursor.getString(cursor.getColumnIndex(MINUTE)));
            runData.setValue(cursor.getLong(cursor.getColumnIndex(VALUE)));

            Map<String, String> map = paramsToMap(cursor.getString(cursor.getColumnIndex(PARAMS)));
            runData.setParams(map);
            runDataList.add(runData);
        }
        cursor.close();
        return runDataList;
    }

    /**
     * Sorts keys and writes trimmed key:value pairs joined by ;, so {b= 2, a=1} becomes a:1;b:2. A
     * null or empty map becomes notparams, and a null value throws NullPointerException at trim.
     */
    private String paramsToString(Map<String, String> params) {
        StringBuffer sb = new StringBuffer(512);
        if(params != null && params.size() > 0) {
            List<String> keys = new ArrayList<String>();
            keys.addAll(params.keySet());
            Collections.sort(keys);
            for (String k : keys) {
                String v = params.get(k);
                sb.append(k.trim());
                sb.append(":");
                sb.append(v.trim());
                sb.append(";");
            }
            if(sb.length() > 0) {
                // With at least one pair written the buffer ends in ;, which is removed here.
                sb.deleteCharAt(sb.lastIndexOf(";"));
            }
            LogUtils.i("hema", "paramsToString : " + sb.toString());
            return sb.toString();
        } else {
            return "notparams";
        }
    }

    private Map<String, String> paramsToMap(String str) {
        LogUtils.i("hema", "paramsToMap : " + str);
        Map<String, String> params = new HashMap<String, String>();
        // Blank input or the notparams marker yields an empty map, never null.
        if(str != null && str.length() > 0 && !str.trim().equals("") && !str.trim().equals("notparams")) {
            String[] items = str.split(";");
            if(items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    String[] kv = items[i].split(":");
                    // Pairs that do not split into exactly two parts are skipped, e.g. a:1:2, or
                    // a: with an empty value, since split drops trailing empty strings; such
                    // entries do not survive a round trip.
                    if(kv != null && kv.length == 2) {
                        params.put(kv[0], kv[1]);
                    }
                }
            }
        }
        return params;
    }
}
