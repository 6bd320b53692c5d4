/*
 * Area record for the region picker, exposing code as the key, value as the display value and area
 * as the children.
 */
package com.belmero.baselibrary.entity;

import entities.CEntity;

import app.host.TreeNode;

import java.util.List;

public class AreaEntity extends CEntity implements TreeNode{
    public String code;
    public String parentcode;
    public String value;
    public int level;
    public List<AreaEntity> area;

    /**
     * getObject always returns null, and setObject, setKey and setValue ignore their argument, so
     * key and value come only from the public fields.
     */
    public Object getObject() {
        return null;
    }

    public void setObject(Object obj) {

    }

    @Override
    public String getKey() {
        return code;
    }

    public void setKey(Object key) {

    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(Object value) {

    }

    @Override
    public List getChildren() {
        return area;
    }

    public void setChildren(List children) {
        area = children;
    }
}
