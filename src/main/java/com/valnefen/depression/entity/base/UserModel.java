/*
 * Plain user record built on CEntity, with one public field per column and an annotation giving
 * each field its database column type. Callers can assign any field directly. Getters exist for
 * every field except crtime and uptime, and setters exist only for a subset, such as profile,
 * contact, password and role fields. No method holds logic, so null means the value was never
 * loaded or set.
 */
package com.valnefen.depression.entity.base;

import annotations.DatabaseAnnotation;

import entities.CEntity;

import java.util.Date;
import java.util.UUID;

public class UserModel extends CEntity {
    /**
     * A UUID stored as CHAR(36) fits its standard text form, which is exactly 36 characters
     * including hyphens.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " CHAR(36) ")
    public UUID accountid;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " DATE ")
    public Date birthday;
    /**
     * crtime and uptime are held as Long values and have no getters or setters, so code must read
     * and write the public fields directly.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " DATE ")
    public Long crtime;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " DATE ")
    public Long uptime;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " CHAR(36) ")
    public UUID groupid;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String hxid;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String mobile;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " INTEGER ")
    public Integer no;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String pwd;
    /**
     * reftype and state are Java Byte values, so anything read from these INTEGER columns must fit
     * in -128 to 127.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " INTEGER ")
    public Byte reftype;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " CHAR(36) ")
    public UUID roleid;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " INTEGER ")
    public Byte state;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " CHAR(36) ")
    public UUID token;
    /**
     * Boxed Booleans such as isdel and gender can be true, false or null, and null means unset.
     * Unboxing a null one throws NullPointerException.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " BOOLEAN ")
    public Boolean isdel;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " BOOLEAN ")
    public Boolean gender;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String id_card;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String idcard_back;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String idcard_front;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String truename;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String mail;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String job;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String hometown;
    /**
     * longitude and latitude are Double values mapped to FLOAT columns.
     */
    @DatabaseAnnotation.IDatabaseAnnotation(type = " FLOAT ")
    public Double longitude;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " FLOAT ")
    public Double latitude;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String avatar;

    /**
     * Every getter returns the boxed field as it is, so a field that was never filled comes back
     * as null.
     */
    public UUID getAccountid() {
        return accountid;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Boolean getGender() {
        return gender;
    }

    public UUID getGroupid() {
        return groupid;
    }

    public String getHometown() {
        return hometown;
    }

    public String getHxid() {
        return hxid;
    }

    public String getId_card() {
        return id_card;
    }

    public String getIdcard_back() {
        return idcard_back;
    }

    public String getIdcard_front() {
        return idcard_front;
    }

    public Boolean getIsdel() {
        return isdel;
    }

    public String getJob() {
        return job;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getMail() {
        return mail;
    }

    public String getMobile() {
        return mobile;
    }

    public Integer getNo() {
        return no;
    }

    public String getPwd() {
        return pwd;
    }

    public Byte getReftype() {
        return reftype;
    }

    public UUID getRoleid() {
        return roleid;
    }

    public Byte getState() {
        return state;
    }

    public UUID getToken() {
        return token;
    }

    public String getTruename() {
        return truename;
    }

    /**
     * Only these fields have setters. accountid, token, groupid and the other fields without one
     * are changed by assigning the public field directly.
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setGender(Boolean gender) {
        this.gender = gender;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRoleid(UUID roleid) {
        this.roleid = roleid;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }
}
