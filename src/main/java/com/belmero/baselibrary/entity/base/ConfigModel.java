/*
 * Entity that stores numbered one-character settings as 27 public string fields on top of CEntity.
 * Every field has the same annotation, which declares a VARCHAR(1) column type. Each field starts
 * as an empty string, so an item that was never set reads as "" rather than null.
 */
package com.belmero.baselibrary.entity.base;

import annotations.DatabaseAnnotation;

import entities.CEntity;

/**
 * 按编号保存的单字符配置项
 */
public class ConfigModel extends CEntity {

    /**
     * Each value is meant to fit the declared one-character column. The empty-string default is
     * what a fresh instance holds before any value is loaded or assigned.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10001 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10002 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10003 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10004 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10005 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10006 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10007 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10008 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10009 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10010 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10011 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10012 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10013 = "";
    /**
     * The numbering is not contiguous. After c10013 the next field is c10017, and later groups
     * jump to c10027, c10051, the c19xxx items, c13001 and the c90xxx pair, so a field's name
     * cannot be worked out from its position.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10017 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10018 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10019 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10020 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10021 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10022 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10027 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c10051 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c19001 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c19002 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c19003 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c13001 = "";
    /**
     * A new item needs its own public field with the same annotation to get the same column type
     * and empty default.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c90000 = "";
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String c90001 = "";
}
