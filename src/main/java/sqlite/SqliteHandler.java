/*
 * Opens a SQLite database by name at version 1. Both onCreate and onUpgrade do nothing, so tables
 * come into being only through createTable.
 */
package sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import utils.Logger;

/**
 * A SQLite database of the given name.
 */
public class SqliteHandler extends SQLiteOpenHelper {
    public SqliteHandler(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the table unless it exists; each column is "name TYPE". */
    public boolean createTable(String table, String... columns) {
        try {
            // Columns are joined with commas; createTable("t", "id INTEGER", "n" +
            // SqlColumnType.ofLength(20)) runs CREATE TABLE IF NOT EXISTS t (id INTEGER,n
            // VARCHAR(20) ).
            getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + TextUtils.join(",", columns) + ")");
            return true;
        } catch (Exception e) {
            // A failure is logged and reported as false instead of being thrown.
            Logger.printException(SqliteHandler.class, e);
            return false;
        }
    }
}
