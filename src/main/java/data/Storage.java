/*
 * Stores JSON text in a LitePal table, one row per tag, and JsonCache uses an object's id as the
 * tag. Saving updates the row whose tag matches or inserts one, loading returns the first match or
 * null, and deletions report false for an empty tag or a failed delete.
 */
package data;

import android.text.TextUtils;

import annotations.DatabaseAnnotation;

import entities.CEntity;

import org.litepal.LitePal;

public class Storage extends CEntity {
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String tag;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " TEXT ")
    public String data;

    /**
     * Empty tag or empty text is rejected before the database is touched; otherwise the result is
     * what saveOrUpdate reports.
     */
    public static boolean saveStorage(String dbTag, String data) {
        if (TextUtils.isEmpty(dbTag)) {
            return false;
        }
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        Storage db = new Storage();
        db.tag = dbTag;
        db.data = data;
        boolean result = db.saveOrUpdate("tag=?", dbTag);
        return result;
    }

    public static Storage loadStorage(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return LitePal.where("tag=?", tag).findFirst(Storage.class);
    }

    public static boolean deleteStorage(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        try {
            LitePal.deleteAll(Storage.class, "tag=?", tag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes all stored rows; false only when the deletion throws.
     */
    public static boolean clear() {
        try {
            LitePal.deleteAll(Storage.class);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
