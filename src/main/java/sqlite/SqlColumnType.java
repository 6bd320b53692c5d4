package sqlite;

/**
 * Column type texts for SqliteHandler.createTable.
 */
public class SqlColumnType {
    /** " VARCHAR(length) " */
    public static String ofLength(int length) {
        return " VARCHAR(" + length + ") ";
    }
}
