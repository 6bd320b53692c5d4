// Stand-in for LitePal (org.litepal, not served): the entry calls the app makes, over a small SQLite store.
package org.litepal;

import android.content.Context;

public class LitePal {

    public static void initialize(Context context) {
        Store.init(context);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.delete(modelClass, conditions);
    }
}
