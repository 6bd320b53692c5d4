/*
 * Shared base for JSON-backed entities: it names the JSON keys that models read and write, and it
 * registers change listeners with JsonCache, keyed by the id of the data object this model wraps.
 */
package com.valnefen.depression.entity.base;

import data.JsonCache;

import entities.CEntity;

import org.json.JSONObject;

public abstract class BaseModel extends CEntity {
    /**
     * Each constant is a JSON field key used when reading or writing this model's data object.
     */
    public static final String _ID = "_id";
    public static final String PK = "pk";

    public static final String CrTime = "crtime";
    public static final String UpTime = "uptime";

    public static final String RefId = "refid";
    public static final String RefType = "reftype";
    public static final String RoleId = "roleid";
    public static final String State = "state";
    public static final String Type = "type";
    public static final String IsDel = "isdel";

    public BaseModel() {
    }
    public BaseModel(JSONObject data) {
        super(data);
    }
    /**
     * Records sender as a reference to this model's data, so JsonCache can tell it when fields of
     * that data change.
     */
    @Override
    public void monitor(Object sender) {
        //字段变化引用监测
        JsonCache.instance.addReference(sender, JsonCache.getObjectId(this.getData()));
    }
}
