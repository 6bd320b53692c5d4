/*
 * Opens a SQLite database named after the app and, on construction, creates a net_cache table with
 * activity name, action, response text and update time columns.
 */
package db;

import android.content.Context;

import sqlite.SqlColumnType;
import sqlite.SqliteHandler;

import utils.AppUtils;

/**
 * 缓存数据库
 */


public class CacheDB
{

    private SqliteHandler dbHandler;

    public CacheDB(Context context)
    {
        dbHandler =new SqliteHandler(context,AppUtils.getAppName(context));
        createCacheTable();
    }

    public boolean createCacheTable(){
        String col1= "activity_name"+SqlColumnType.ofLength(100);
        String col2="action"+SqlColumnType.ofLength(50);
        // The constructor discards the returned success flag.
        return dbHandler.createTable("net_cache",col1,col2,"response_data TEXT ","update_time DATE ");
    }

}
