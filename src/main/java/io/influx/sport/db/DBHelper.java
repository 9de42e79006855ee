/*
 * Opens the app's SQLite database through one shared helper and creates the user and run-data
 * tables when the database is first made.
 */
package io.influx.sport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.influx.library.basic.BasicApplication;
import io.influx.sport.db.service.RunDataService;
import io.influx.sport.db.service.UserService;

public class DBHelper extends SQLiteOpenHelper{

    public static final int DB_VERSION = 1;

    public static final String DB_NAME = "influx_sport.db";

    private static DBHelper dBHelper;

    /**
     * Lazily builds the single instance on first call, using the application context; synchronized
     * so concurrent first callers share one helper.
     */
    public static synchronized DBHelper getInstance() {
        if (dBHelper == null) {
            dBHelper = new DBHelper(BasicApplication.getInstance());
        }
        return dBHelper;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        UserService userService = new UserService();
        RunDataService runDataService = new RunDataService();
        userService.initTables(sqliteDatabase);
        runDataService.initTables(sqliteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {

    }
}
