/*
 * LitePal-backed search history entry grouping text by tag, with a creation time used to list
 * newest first.
 */
package com.belmero.baselibrary.entity;

import annotations.DatabaseAnnotation;

import entities.CEntity;

import java.util.List;

import org.litepal.LitePal;

public class SearchHistoryEntity extends CEntity {
    public static List<SearchHistoryEntity> getHistory(String tag){
        // Returns only rows whose tag equals the argument, sorted by create_time descending so the
        // most recent search comes first.
        return LitePal.order("create_time desc").where("tag=?", tag).find(SearchHistoryEntity.class);
    }

    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(%s) ", maxLength = 50)
    public String tag;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(%s) ", maxLength = 255)
    public String text;

    @DatabaseAnnotation.IDatabaseAnnotation(type = " DATE ", maxLength = 13)
    public long create_time = 0;

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }
}
