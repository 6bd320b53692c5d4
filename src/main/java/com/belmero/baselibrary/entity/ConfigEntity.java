/*
 * Holds app configuration as a static JSONObject and a static persisted ConfigModel. loadConfig
 * first loads the first stored row through LitePal, falling back to a new instance. It then
 * requests "project_config_select" from the server. On success, setConfigEntity parses the result
 * on the fixed pool, fills the model with keys prefixed by "c", and saves it on the single pool.
 */
package com.belmero.baselibrary.entity;

import android.text.TextUtils;

import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;

import com.belmero.baselibrary.entity.base.ConfigModel;

import java.util.Iterator;

import net.NetResponse;

import obj.CApplication;

import org.json.JSONObject;
import org.litepal.LitePal;

import app.request.SimpleCallback;

public class ConfigEntity extends ConfigModel {
    public static JSONObject configJson = new JSONObject();
    public static ConfigModel configEntity=new ConfigModel();
    @Override
    public JSONObject getJSON() {
        // An empty configJson is replaced by the model's own JSON. After that the cached object is
        // returned, even if the model changes later.
        if (configJson.length() == 0) configJson = super.getJSON();
        return configJson;
    }

    public static String getConfigValue(String key) {
        // Reads the raw keys without the "c" prefix, and optString returns "" when a key is
        // missing. Until setConfigEntity's background task has replaced configJson, this sees the
        // older values.
        return configJson.optString(key);
    }

    public static void loadConfig() {
        try {
            configEntity=LitePal.findFirst(ConfigEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(configEntity==null)configEntity=new ConfigEntity();
        ExecuteMaker maker = new ExecuteMaker();
        maker.setPostName("project_config_select");
        maker.setExecuteType(BaseMaker.ActionType.execute);
        maker.setListener(new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                try {
                    setConfigEntity(response.result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        maker.executeNow(true);
    }

    public static void setConfigEntity(String result) {
        // An empty or null result leaves the current config untouched.
        if (TextUtils.isEmpty(result)) return;
        CApplication.runOnFixedPool(() -> {
            try {
                configJson = new JSONObject(result);
                // Prefix each key with "c" before filling the model
                JSONObject temp=new JSONObject();
                for (Iterator<String> it = configJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // For example {"title":"x"} becomes {"ctitle":"x"} before it is filled into
                    // the model.
                    temp.put("c"+key,configJson.getString(key));
                }
                if(configEntity==null)configEntity=new ConfigEntity();
                configEntity.fill(temp);
                // Saving is handed to the single pool, separate from the fixed pool that did the
                // parsing.
                CApplication.runOnSinglePool(() -> configEntity.saveOrUpdate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

}
