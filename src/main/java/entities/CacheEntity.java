/*
 * Hashtable of ActionEntity records keyed by string. Each record holds an activity, an action, raw
 * response text, an update time and that text parsed as JSON. isChange compares the stored and new
 * responses by MD5 digest.
 */
package entities;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Md5Util;

/**
 * 用于缓存的实体
 */

public class CacheEntity extends Hashtable<String, CacheEntity.ActionEntity> {

    /**
     * A non-static inner class, so each instance must be created through an enclosing CacheEntity.
     */
    public class ActionEntity {
        public String activity;
        public String action;
        public String responseStr = "";
        public String updateTime = null;
        public JSONObject responseJson = null;

        public ActionEntity(String activity, String action, String responseStr, String updateTime) {
            this.activity = activity;
            this.action = action;
            this.responseStr = responseStr;
            this.updateTime = updateTime;
            // Text that is not a JSON object leaves responseJson null instead of throwing.
            try {
                this.responseJson = new JSONObject(this.responseStr);
            } catch (JSONException e) {
                this.responseJson = null;
            }
        }

        public String getAction() {
            return action;
        }

        public String getActivity() {
            return activity;
        }

        public JSONObject getResponseJson() {
            return responseJson;
        }

        public String getResponseStr() {
            return responseStr;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        /**
         * Only the raw text changes; responseJson keeps the value parsed in the constructor.
         */
        public void setResponseStr(String responseStr) {
            this.responseStr = responseStr;
        }

        public boolean isChange(String responseStr) {
            // Identical strings give identical digests, so unchanged text returns false.
            String md5_1 = Md5Util.md5(this.responseStr);
            String md5_2 = Md5Util.md5(responseStr);
            return !md5_1.equals(md5_2);
        }
    }
}
