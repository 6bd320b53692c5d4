/*
 * Base LitePal entity that pairs reflected fields with a JSONObject payload and a ViewMapping
 * bound to itself. Payload reads pass through JsonCache, which also supplies the primary key name
 * and id and records monitor references. The fill overloads converge. A string is parsed to a
 * JSONObject, ReflectJsonMapper turns that into an instance of the runtime class, and that
 * instance's fields are copied into this one. The getJSON variants serialize the reflected fields
 * through JsonUtils.
 */
package entities;

import app.host.ViewMapper;

import data.JsonCache;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

import utils.JsonUtils;
import utils.ReflectJsonMapper;

import view.ViewMapping;

/**
 * 实体基类
 */

public abstract class CEntity extends LitePalSupport implements Serializable {

    /**
     * Never null after either constructor, though setData can store null.
     */
    private JSONObject data;

    private ViewMapper viewMapping;

    /**
     * Every read goes through JsonCache.instance.getByPath with a null first argument, not the raw
     * field.
     */
    public JSONObject getData() {
        return JsonCache.instance.getByPath(null, data);
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public CEntity() {
        viewMapping = new ViewMapping(this);
        this.data=new JSONObject();
    }

    public CEntity(JSONObject data) {
        viewMapping = new ViewMapping(this);
        this.data = data == null ? new JSONObject() : data;
    }

    /**
     * 填充数据
     *
     * @param entity
     */
    public void fill(Object entity) {
        if (entity == null)
            return;

        // Only an object of exactly the same runtime class is copied; subclasses and superclasses
        // are silently ignored.
        if (!entity.getClass().equals(this.getClass()))
            return;

        ReflectJsonMapper.copyFields(this, entity);
    }

    /**
     * 根据json字段填充数据
     *
     * @param json 数据json
     */
    public void fill(String json) {
        try {
            fill(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fill(JSONObject json) {
        fill(ReflectJsonMapper.parseEntity(json, this.getClass()));
    }

    public void insertSingle() {

    }

    public JSONObject getJSON(boolean excludeParents) {
        return JsonUtils.objectToJson(this, excludeParents);
    }

    public JSONObject getJSON() {
        return getJSON(false);
    }


    /**
     * 返回传入的的key的json
     *
     * @param keys
     * @return
     */
    public JSONObject getJSON(String... keys) {
        // Keys come from the JSON built with excludeParents true. opt yields null for an absent
        // key, and JSONObject.put with null removes the mapping, so absent keys are left out. Any
        // exception returns whatever was collected so far.
        JSONObject result = new JSONObject();
        try {
            JSONObject json = getJSON(true);
            for (String key : keys)
                result.put(key, json.opt(key));
        } catch (Exception e) {
        }
        return result;
    }

    public ViewMapper getViewMapping() {
        return viewMapping;
    }


    /**
     * 返回这个对象中的主键字段
     *
     * @return
     */
    public String getPk() {
        String pkName = JsonCache.getPrimaryKey(this.getData());
        return pkName;
    }

    /**
     * 返回主键字段的值
     *
     * @return
     */
    public String getId() {
        return JsonCache.getObjectId(this.getData());
    }


    /**
     * @param target 响应监听的对象
     */
    public void monitor(Object target) {
        JsonCache.instance.addReference(target, JsonCache.getObjectId(this.getData()));
    }

    /**
     * The write goes to whatever object getData returns from JsonCache for this payload; a
     * JSONException is printed and swallowed.
     */
    public void set(String field, Object value) {
        try {
            this.getData().put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
