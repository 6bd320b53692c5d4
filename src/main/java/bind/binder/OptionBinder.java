/*
 * Fills an OptionView with one option per row from a select request and keeps those options
 * current as rows are inserted, updated or deleted. Each row becomes a KeyValueNode whose key and
 * value are taken from the key and data columns and whose payload is the row itself. Two maps
 * point at the same nodes: keyMap by key and optionMap by object id; a successful load removes
 * every old node and rebuilds both. isLoading stops a second load from starting while one is in
 * progress.
 */
package bind.binder;

import app.request.BatchRequest;
import app.request.SimpleCallback;

import bind.maker.BaseMaker;
import bind.obj.BindAttrs;

import data.JsonCache;

import java.util.HashMap;
import java.util.Map;

import net.NetResponse;

import obj.KeyValueNode;
import obj.ViewHolder;

import org.json.JSONObject;

import uicontrols.OptionView;

import utils.Logger;

public class OptionBinder<T> extends LayoutBinder<T> {

    private OptionView mList;

    /**
     * Maps an option key to its node; if two rows share a key, the later one wins here while both
     * stay in the list.
     */
    public Map<String, KeyValueNode> keyMap = new HashMap<String, KeyValueNode>();

    private boolean isLoading = false;

    /**
     * Maps each row's object id to its node, so delete and update can find the node for an
     * incoming object.
     */
    private Map<String, KeyValueNode> optionMap = new HashMap<String, KeyValueNode>();

    public BindCallback bindCallback;

    /**
     * Only this constructor sets the row layout and calls init, which installs the listener that
     * fills each row view.
     */
    public OptionBinder(OptionView list, int layoutId) {
        this(list);
        mList.convertViewId = layoutId;
        init();
    }

    public OptionBinder(OptionView list) {
        super(list);
        this.mList = list;
    }

    private void addOption(JSONObject obj) {
        try {
            // Any failure evaluating a column is logged and the row is left out of the list and
            // both maps.
            String objId = JsonCache.getObjectId(obj);
            String key = BindAttrs.evaluate(bindAttrs.bindSource, obj, bindAttrs.keyColumn).toString();
            KeyValueNode n = new KeyValueNode(key, BindAttrs.evaluate(bindAttrs.bindSource, obj, bindAttrs.dataColumn).toString());
            n.setPayload(obj);
            mList.addOption(n);
            //map the item
            keyMap.put(key, n);
            optionMap.put(objId, n);
        } catch (Exception ex) {
            Logger.printException(OptionBinder.class, ex);
        }
    }

    private void init() {
        mList.setContentViewListener(new OptionView.ContentViewListener() {
            @Override
            public void setData(int position, ViewHolder vHolder, KeyValueNode holder) {
                // Each row view is filled from the full JSON row kept as the node's payload, not
                // from the key and value strings.
                JSONObject dataObj = (JSONObject) holder.getPayload();
                vHolder.bindAttrs.applyData(dataObj);
            }
        });
    }

    /**
     * The callback may be null; each event is forwarded only when it is set, and onStart and
     * onFinish also toggle isLoading.
     */
    public BatchRequest load(BatchRequest request, final SimpleCallback callback) {
        return select(request, new SimpleCallback() {

            @Override
            public void afterNotify(BaseMaker.ActionType actionType, JSONObject processedObj) {
                if (callback != null) {
                    callback.afterNotify(actionType, processedObj);
                }
            }

            @Override
            public void onFail(NetResponse response) {
                if (callback != null) {
                    callback.onFail(response);
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onStart() {
                isLoading = true;
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(NetResponse response) {
                // Order matters: the outer callback runs first, then the options of an earlier load
                // are replaced by the new ones, then bindCallback is called once.
                try {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                    for (KeyValueNode n : optionMap.values()) {
                        mList.removeNode(n);
                    }
                    optionMap.clear();
                    keyMap.clear();
                    //init value
                    for (JSONObject valueObj : response.list) {
                        addOption(valueObj);
                    }
                    //执行回调函数
                    if (bindCallback != null) {
                        bindCallback.onOptionLoaded(OptionBinder.this);
                    }
                } catch (Exception ex) {
                    Logger.printException(OptionBinder.class, ex);
                }
            }
        });
    }

    public void load(SimpleCallback callback) {
        if (isLoading) {
            return;
        }
        // The flag is set before submit so a second call made before onStart is ignored; only
        // onFinish clears it.
        isLoading = true;

        load(null, callback).submit();
    }

    @Override
    public void onDelete(JSONObject obj) {
        String objId = JsonCache.getObjectId(obj);
        //remove reference
        KeyValueNode n = optionMap.get(objId);
        // Removes the node from the list and from both maps; keyMap drops one entry that points at
        // this node.
        mList.removeNode(n);
        optionMap.remove(objId);
        keyMap.values().remove(n);
    }

    @Override
    public void onInsert(String targetId, JSONObject dataObj) {
        addOption(dataObj);
    }

    @Override
    public void onUpdate(JSONObject obj) {
        try {
            String objId = JsonCache.getObjectId(obj);
            //update existing node
            KeyValueNode n = optionMap.get(objId);
            // The existing node is changed in place and the list redrawn, so its position and
            // payload stay as they were.
            n.setKey(BindAttrs.evaluate(bindAttrs.bindSource, obj, bindAttrs.keyColumn).toString());
            n.setValue(BindAttrs.evaluate(bindAttrs.bindSource, obj, bindAttrs.dataColumn).toString());
            mList.notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.printException(OptionBinder.class, ex);
        }
    }

    @Override
    public BatchRequest toComplexMaker(BatchRequest request, String methodName) {
        switch (methodName) {
            case "ComplexLoad":
                // "ComplexLoad" adds this binder's option load to the shared batch instead of the
                // base single-record select.
                return load(request, callback);
        }
        return super.toComplexMaker(request, methodName);
    }

    /**
     * Called once after each successful load, after the options have been rebuilt.
     */
    public interface BindCallback {

        void onOptionLoaded(OptionBinder binder);
    }
}
