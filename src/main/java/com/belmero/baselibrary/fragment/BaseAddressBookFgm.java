/*
 * Abstract contact-list screen: a subclass supplies contacts as JSON objects, and initView sorts
 * them with ContactComparator, indexes them by initial letter and hands them to the recycler view.
 * buildCatalog marks the first contact of each letter group with a "catalog" key and records its
 * list position in letterIndexMap. When a letter on the side bar is touched, the list scrolls
 * using that map. Sorting must come before buildCatalog, because buildCatalog only compares each
 * contact's letter with the previous one, so unsorted input would repeat letters.
 */
package com.belmero.baselibrary.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belmero.baselibrary.R;

import entities.NotifyUpdateEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import contact.pinyin.ContactComparator;
import contact.pinyin.PinyinConverter;

import org.json.JSONObject;

import view.CRecyclerView;
import view.CSideBar;
import view.CTextView;

/**
 * 联系人基类
 */
public abstract class BaseAddressBookFgm extends BaseFragment {

    private CSideBar sideBar;
    private CTextView sideBarDialog;
    protected CRecyclerView recyclerView;
    /**
     * Maps each index letter, or "#", to the position of the first contact under it. It is cleared
     * and rebuilt on every buildCatalog call.
     */
    Map<String, Integer> letterIndexMap = new HashMap<>();
    private PinyinConverter pinyinConverter;
    private List<JSONObject> contacts;

    /**
     * 设置联系人下标
     *
     * @param models 联系人列表
     */
    private void buildCatalog(List<JSONObject> models) {
        List<String> indexList = new ArrayList<>();
        String preFix = "";
        letterIndexMap.clear();
        String pinyin;
        // Only a change of letter opens a new group. For sorted names starting A, B, B the entries
        // are A→0 and B→1, and the second B is skipped because preFix is already "B".
        for (int i = 0; i < models.size(); i++) {
            JSONObject contactModel = models.get(i);
            String item = contactModel.optString("name");
            String converted = pinyinConverter.toPinyin(item);
            pinyin = TextUtils.isEmpty(converted) ? "#" : converted.substring(0, 1).toUpperCase();
            // A non-letter initial gets a "#" group only when it belongs to the first contact,
            // since later non-letters fail the [A-Z] test.
            if (TextUtils.isEmpty(preFix) || (pinyin.matches("[A-Z]") && !preFix.equals(pinyin))) {
                try {
                    if (pinyin.matches("[A-Z]")) {
                        contactModel.put("catalog", pinyin);
                        indexList.add(pinyin);
                        letterIndexMap.put(pinyin, i);
                    } else {
                        contactModel.put("catalog", "#");
                        indexList.add("#");
                        letterIndexMap.put("#", i);
                    }
                } catch (Exception e1) {
                    handleException(e1);
                }
                preFix = pinyin;
            }
        }
        sideBar.setIndexChar(indexList);
        sideBar.setVisibility(View.VISIBLE);
    }

    protected abstract List<JSONObject> loadContacts();

    @Override
    protected void initView() {
        super.initView();
        sideBar = findViewById(R.id.sidebar);
        sideBarDialog = findViewById(R.id.tv_sidebar_dialog);
        recyclerView = findViewById(R.id.lv_app);
        pinyinConverter = PinyinConverter.getInstance();
        sideBar.setTextView(sideBarDialog);
        sideBar.setOnTouchingLetterChangedListener(new CSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                recyclerView.smoothScrollToPosition(letterIndexMap.get(s) + 1);
            }
        });

        contacts = loadContacts();
        Collections.sort(contacts, new ContactComparator());
        buildCatalog(contacts);
        recyclerView.fill(contacts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lyo_base_address_book);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNotifyUpdate(NotifyUpdateEntity notifyUpdateEntity) {
        try {
            super.onNotifyUpdate(notifyUpdateEntity);
            String tag = notifyUpdateEntity.getNotifyTag();
            // Only the "notify_create" tag is matched, and it adds nothing beyond the base
            // handling. Any exception, including a null tag failing the string switch, goes to
            // handleException.
            switch (tag) {
                case "notify_create":
                    break;
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onViewClick(View v) {
        try {
            super.onViewClick(v);
            int id = v.getId();
            switch (id) {

            }
        } catch (Exception e) {
            handleException(e);
        }
    }
}
