package sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import utils.Logger;

/**
 * A plain SQLite database of the app, opened (or created) by name.
 */
public class SqliteHandler {
    private final SQLiteDatabase database;

    public SqliteHandler(Context context, String name) {
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    /**
     * Creates the table when it does not exist yet. Each column is its definition, a name followed
     * by its type (e.g. "response_data TEXT "). False when the statement fails.
     */
    public boolean createTable(String table, String... columns) {
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + TextUtils.join(",", columns) + ")");
            return true;
        } catch (Exception e) {
            Logger.printException(SqliteHandler.class, e);
            return false;
        }
    }
}
