package sqlite;

/**
 * Column type texts to append to a column name, e.g. "action" + ofLength(50).
 */
public final class SqlColumnType {

    private SqlColumnType() {
    }

    /**
     * A text column of at most length characters: " VARCHAR(length) ".
     */
    public static String ofLength(int length) {
        return " VARCHAR(" + length + ") ";
    }
}
