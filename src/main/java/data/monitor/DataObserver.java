/*
 * Observer contract for JSON record changes: insert, delete and update callbacks, a monitored
 * object, and a boolean check per entity name.
 */
package data.monitor;

import org.json.JSONObject;

/**
 * 数据监听接口
 */

public interface DataObserver {
    public Object getMonitorObj();

    //新增
    public void onInsert(String entity,JSONObject json);

    //删除
    public void onDelete(JSONObject json);

    //更新
    public void onUpdate(JSONObject json);

    boolean doNotify(String entity);
}
