// Stand-in for LitePal's storage engine (org.litepal, not served): one table per model class, one column per
// field of a plain type (String, numbers, boolean, char, Date), row id in "id"; values go in as SQL parameters.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Store {
    private static Context appContext;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> created = new HashSet<>();

    private Store() {
    }

    static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SQLiteDatabase db(Class<?> modelClass) {
        if (db == null) {
            if (appContext == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
            // The database name is fixed here, whereas LitePal takes it from litepal.xml.
            db = appContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        // Each table is made once per process from the fields it has at that moment and is never
        // altered, so a field added later gets no column in an existing table: reads skip it and
        // saves fail with false, unlike LitePal, which builds and upgrades tables from the mapping
        // and version in litepal.xml.
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String table(Class<?> modelClass) {
        return '"' + modelClass.getSimpleName() + '"';
    }

    /** The stored fields: non-static fields of a plain type, from the class up to LitePalSupport; a subclass field hides a parent's. */
    static List<Field> columns(Class<?> modelClass) {
        List<Field> result = new ArrayList<>();
        Set<String> names = new HashSet<>();
        names.add("id");
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Fields of other types, such as other models or lists, are left out, whereas
                // LitePal maps them as associations or extra tables.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                if (!names.add(f.getName().toLowerCase())) continue;
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
                || t == Date.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private static ContentValues values(Object model) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : columns(model.getClass())) {
            String name = f.getName();
            Object v = f.get(model);
            if (v == null) cv.putNull(name);
            else if (v instanceof Boolean) cv.put(name, (Boolean) v ? 1 : 0);
            else if (v instanceof Date) cv.put(name, ((Date) v).getTime());
            else if (v instanceof Character) cv.put(name, v.toString());
            else if (v instanceof Float || v instanceof Double) cv.put(name, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(name, ((Number) v).longValue());
            else cv.put(name, (String) v);
        }
        return cv;
    }

    private static void read(Cursor c, Object model) throws IllegalAccessException {
        for (Field f : columns(model.getClass())) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0) continue;
            Class<?> t = f.getType();
            if (c.isNull(i)) {
                if (!t.isPrimitive()) f.set(model, null);
            } else if (t == String.class) f.set(model, c.getString(i));
            else if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
            else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
            else if (t == short.class || t == Short.class) f.set(model, c.getShort(i));
            else if (t == byte.class || t == Byte.class) f.set(model, (byte) c.getInt(i));
            else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
            else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
            else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
            else if (t == char.class || t == Character.class) {
                String s = c.getString(i);
                if (!s.isEmpty()) f.set(model, s.charAt(0));
            } else if (t == Date.class) f.set(model, new Date(c.getLong(i)));
        }
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor c = db(modelClass).query(table(modelClass), null, clause(conditions), args(conditions), null, null,
                orderBy != null ? orderBy : "id", limit)) {
            while (c.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                read(c, model);
                if (model instanceof LitePalSupport) ((LitePalSupport) model).assignBaseObjId(c.getLong(c.getColumnIndex("id")));
                rows.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return rows;
    }

    static synchronized int delete(Class<?> modelClass, String[] conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    /**
     * Without conditions: updates this model's row once it has one, else inserts. With conditions: updates every
     * matching row (the model takes the id when exactly one matches), inserts when none matches.
     */
    public static synchronized boolean saveOrUpdate(LitePalSupport model, long baseObjId, String... conditions) {
        try {
            Class<?> modelClass = model.getClass();
            SQLiteDatabase d = db(modelClass);
            ContentValues cv = values(model);
            String where = clause(conditions);
            String[] whereArgs = args(conditions);
            if (where == null && baseObjId > 0) {
                where = "id=?";
                whereArgs = new String[]{String.valueOf(baseObjId)};
            }
            if (where != null) {
                List<Long> ids = new ArrayList<>();
                try (Cursor c = d.query(table(modelClass), new String[]{"id"}, where, whereArgs, null, null, "id")) {
                    while (c.moveToNext()) ids.add(c.getLong(0));
                }
                if (!ids.isEmpty()) {
                    d.update(table(modelClass), cv, where, whereArgs);
                    // With several matches the model keeps its earlier id here, while LitePal
                    // saves over each match in turn, so its model ends with the last match's id.
                    if (ids.size() == 1) model.assignBaseObjId(ids.get(0));
                    return true;
                }
            }
            long id = d.insert(table(modelClass), null, cv);
            if (id < 0) return false;
            model.assignBaseObjId(id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
