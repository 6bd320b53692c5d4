/*
 * Normalizes JSON objects into one in-memory map keyed by id, where an id is an object's "@@id"
 * value or the value of the field its "pk" field names. cacheObject rewrites id-bearing children
 * in place into {"@@id": id} references, then stores the object or merges it into an existing
 * entry. getObject and getByPath resolve references back and record the caller's monitor key on
 * the entry. Observers registered under a monitor key get update and delete callbacks for entries
 * listing that key, and persistent ones also get inserts. Deep copies expand references again,
 * which saveObject and restore use to move objects to and from Storage rows keyed by id.
 */
package data;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obj.CHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.monitor.DataObserver;

import utils.Logger;

public class JsonCache {
    /**
     * Shared instance; nothing here prevents other instances, and each instance has its own maps.
     */
    public static JsonCache instance = new JsonCache();
    /**
     * When false, caching calls return their input unchanged or null and unregister does nothing,
     * while getObject still reads existing entries.
     */
    public boolean enabled = true;
    /**
     * Cached objects by id; each entry's json is the normalized object whose id-bearing children
     * are references, and its monitorKeys name the callers that read it.
     */
    public volatile CHashMap<String, CacheEntry> entries = new CHashMap<>(100);
    /**
     * Monitor key to the observers registered under it, indexed by each observer's hashCode, so a
     * second observer with an equal hashCode is not added.
     */
    private volatile CHashMap<String, SparseArray<DataObserver>> observers = new CHashMap<>(50);
    /**
     * Same layout as observers, holding only observers added with persistent set; notifyInsert
     * reaches them whatever keys the entry lists.
     */
    private volatile CHashMap<String, SparseArray<DataObserver>> persistentObservers = new CHashMap<>(50);

    /**
     * 缓存 {@link JSONObject}
     * 缓存中没有该id，或缓存中的对象不是同一个时，重新缓存
     *
     * @return 返回该对象的id，未启用或没有id时返回null
     */
    private synchronized String cacheIfChanged(Object model, JSONObject obj) {
        if (!enabled) {
            return null;
        }
        // A reference object returns its "@@id" without being cached, so callers can pass either a
        // full object or a reference.
        String id = getObjectId(obj);
        if (obj.has("@@id")) {
            return id;
        }
        if (id == null) {
            return null;
        }
        // JSONObject does not override equals, so this recaches whenever obj is a different
        // instance from the cached json, even with identical content; cacheObject then merges it
        // into the existing entry.
        if (!entries.containsKey(id) || !entries.get(id).json.equals(obj)) {
            cacheObject(model, obj);
        }
        return id;
    }

    /**
     * Example: {"pk":"uid","uid":"42"} yields "42", and an object whose named field is absent or
     * empty yields null.
     */
    public static String getObjectId(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // "@@id" takes priority over the pk field.
        if (obj.has("@@id")) {
            return obj.optString("@@id");
        }
        String pk = getPrimaryKey(obj);
        String id = obj.optString(pk);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        return null;
    }

    /**
     * Turns a field value met during a path walk into an object: a string is taken as an id and
     * looked up through getObject, a nested object or reference goes through getByPath with no
     * keys, and any other value, such as an array or number, ends the walk with null.
     */
    private JSONObject resolveValue(Object model, Object val) {
        if (val == null) {
            return null;
        }
        Class<?> type = val.getClass();
        if (String.class.isAssignableFrom(type)) {
            return getObject(model, (String) val);
        }
        if (JSONObject.class.isAssignableFrom(type)) {
            return getByPath(model, (JSONObject) val);
        }
        return null;
    }

    /**
     * Returns the name of the field that holds the id, not the id itself; for {"pk":"uid"} it
     * returns "uid".
     */
    public static String getPrimaryKey(JSONObject obj) {
        if (obj == null || !obj.has("pk")) {
            return null;
        }
        String pk = obj.optString("pk");
        if (!TextUtils.isEmpty(pk)) {
            return pk;
        }
        return null;
    }


    /**
     * Produces the shallow source for one step of a deep copy. For a reference it returns the copy
     * already made for that id in memory, else a shallow copy of the cached json, or an empty
     * object when the id is not cached; a non-reference object is copied shallowly. Nested values
     * are still shared with the source until copyObject replaces them.
     */
    private JSONObject copyCachedObject(Map<String, JSONObject> memory, JSONObject obj) {
        String objId = obj.optString("@@id");
        final JSONObject result = new JSONObject();
        if (!TextUtils.isEmpty(objId)) {
            // Returning the memory copy lets repeated references to one id reuse that copy's
            // fields and ends recursion on cycles, as described in copyObject.
            if (memory.containsKey(objId)) {
                return memory.get(objId);
            }
            if (entries.containsKey(objId)) {
                JSONObject aa = entries.get(objId).json;
                Iterator<String> keys = aa.keys();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        Object value = aa.opt(key);
                        result.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        final Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                Object value = obj.opt(key);
                result.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies element by element in order, deep-copying nested objects and arrays through the same
     * memory so references inside arrays are expanded too; other values are reused as they are.
     */
    private JSONArray copyArray(Map<String, JSONObject> memory, JSONArray ja) {
        final JSONArray result = new JSONArray();
        int jaLength = ja.length();
        for (int i = 0; i < jaLength; i++) {
            Object aa = ja.opt(i);
            Class<?> type = aa.getClass();
            if (JSONObject.class.isAssignableFrom(type)) {
                aa = copyObject(memory, (JSONObject) aa);
            } else if (JSONArray.class.isAssignableFrom(type)) {
                aa = copyArray(memory, (JSONArray) aa);
            }
            result.put(aa);
        }
        return result;
    }

    // 深copy一个jsonobject，@@id 引用会被展开
    private JSONObject copyObject(Map<String, JSONObject> memory, JSONObject obj) {
        JSONObject child = copyCachedObject(memory, obj);
        final JSONObject result = new JSONObject();
        Map<String, JSONObject> childObject = new HashMap<>();
        Map<String, JSONArray> childArray = new HashMap<>();


        // Scalars go into result first and child objects and arrays are held back, so the copy can
        // be registered in memory before any recursion.
        final Iterator<String> iterator = child.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                Object aa = child.opt(key);
                Class<?> type = aa.getClass();
                if (JSONObject.class.isAssignableFrom(type)) {
                    childObject.put(key, (JSONObject) aa);
                } else if (JSONArray.class.isAssignableFrom(type)) {
                    childArray.put(key, (JSONArray) aa);
                } else {
                    result.put(key, aa);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Registers the partly built copy under its own id. If a descendant references this id,
        // copyCachedObject hands back this object while it holds only its scalars and the children
        // copied so far, so the nested copy lacks the child being copied and the recursion stops.
        // Example: A holds a reference to B and B one back to A; copying A copies B, whose inner A
        // gets A's scalars but not B.
        String pk = result.optString("pk");
        String id = result.optString(pk);
        if (!TextUtils.isEmpty(id)) {
            memory.put(id, result);
        }
        for (Map.Entry<String, JSONObject> entry : childObject.entrySet()) {
            try {
                result.put(entry.getKey(), copyObject(memory, entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String, JSONArray> entry : childArray.entrySet()) {
            try {
                result.put(entry.getKey(), copyArray(memory, entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 添加监听
     */
    public void addObserver(DataObserver notifier, boolean persistent) {
        String key = getMonitorKey(notifier.getMonitorObj());
        synchronized (observers) {
            SparseArray<DataObserver> map;
            if (observers.containsKey(key)) {
                map = observers.get(key);
            } else {
                map = new SparseArray<>();
            }
            if (map.indexOfKey(notifier.hashCode()) < 0) {
                map.put(notifier.hashCode(), notifier);
            }
            observers.remove(key);
            observers.put(key, map);
        }
        if (persistent) {
            synchronized (persistentObservers) {
                SparseArray<DataObserver> map;
                if (persistentObservers.containsKey(key)) {
                    map = persistentObservers.get(key);
                } else {
                    map = new SparseArray<>();
                }
                if (map.indexOfKey(notifier.hashCode()) < 0) {
                    map.put(notifier.hashCode(), notifier);
                }
                persistentObservers.remove(key);
                persistentObservers.put(key, map);
            }
        }
    }

    /**
     * 添加引用
     */
    public synchronized void addReference(Object model, String id) {
        if (!entries.containsKey(id)) {
            return;
        }
        CacheEntry entry = entries.get(id);
        String key = getMonitorKey(model);
        entry.monitorKeys.add(key);
    }

    /**
     * 缓存 {@link JSONArray}
     */
    public void cacheArrayElements(Object model, JSONArray array) {
        if (!enabled) {
            return;
        }
        try {
            final JSONArray result = new JSONArray();
            int length = array.length();
            Object o;
            Class<?> type;
            for (int i = 0; i < length; i++) {
                o = array.get(i);
                type = o.getClass();
                if (JSONObject.class.isAssignableFrom(type)) {
                    o = cacheObject(model, (JSONObject) o);
                } else if (JSONArray.class.isAssignableFrom(type)) {
                    cacheArrayElements(model, (JSONArray) o);
                }
                result.put(o);
            }
            // Writing back only after the first loop finishes means an exception while caching
            // leaves the array's slots unchanged, though elements already cached may have been
            // rewritten in place.
            int rlength = result.length();
            for (int i = 0; i < rlength; i++) {
                array.put(i, result.get(i));
            }
        } catch (Exception e) {
            Logger.printException(JsonCache.class, e);
        }
    }

    /**
     * 缓存 {@link JSONObject }
     *
     * @return 有id时返回只含 @@id 的引用对象，否则返回原对象
     */
    public synchronized JSONObject cacheObject(Object model, JSONObject obj) {
        if (!enabled) {
            return obj;
        }
        try {
            final JSONObject result = new JSONObject();
            final Iterator<String> iterator = obj.keys();
            // 将有id的子 JSONObject 更改为 @@id 引用，子 JSONArray 递归缓存
            while (iterator.hasNext()) {
                Class<?> type;
                String key = iterator.next();
                Object ay = obj.get(key);
                type = ay.getClass();
                if (JSONObject.class.isAssignableFrom(type)) {
                    JSONObject obj2 = (JSONObject) ay;
                    // The child is cached first so that the reference, which holds only the id,
                    // resolves to a cached entry. A child that is already a reference is kept.
                    if (!obj2.has("@@id")) {
                        cacheObject(model, obj2);
                    }
                    // The id is read after the recursive call, which has already rewritten the
                    // child's own children; a child without an id stays inline.
                    String childId = getObjectId(obj2);
                    if (childId != null) {
                        JSONObject aj = new JSONObject();
                        aj.put("@@id", childId);
                        result.put(key, aj);
                    } else {
                        result.put(key, obj2);
                    }
                } else if (JSONArray.class.isAssignableFrom(type)) {
                    JSONArray array = (JSONArray) ay;
                    // The array is normalized in place and stays in obj, so it is not copied into
                    // result.
                    cacheArrayElements(model, array);
                } else {
                    result.put(key, obj.get(key));
                }
            }
            // Values are written back into obj instead of using result, so the caller's object
            // itself becomes normalized; scalars are rewritten with the same values.
            Iterator<String> iter = result.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                obj.remove(key);
                obj.put(key, result.get(key));
            }
            String id = getObjectId(obj);
            if (id == null) {
                return obj;
            }
            JSONObject reference = new JSONObject();
            // An existing entry keeps its json instance and receives obj's fields one by one, so
            // holders of that instance see the new values; fields present only in the cached
            // object survive, and the model's monitor key is not added here.
            if (entries.containsKey(id)) {
                JSONObject source = entries.get(id).json;
                if (!source.equals(obj)) {
                    Iterator<String> mi = obj.keys();
                    while (mi.hasNext()) {
                        String key = mi.next();
                        if (obj.has(key)) {
                            source.remove(key);
                            source.put(key, obj.get(key));
                        }
                    }
                }
            } else {
                // A new entry starts with only the caching model's monitor key, or none when model
                // is null.
                CacheEntry entry = new CacheEntry(obj);
                if (model != null) {
                    entry.monitorKeys.add(getMonitorKey(model));
                }
                entries.put(id, entry);
            }
            reference.put("@@id", id);
            return reference;
        } catch (Exception e) {
            Logger.printException(JsonCache.class, e);
        }

        return obj;
    }

    /**
     * 删除
     */
    public synchronized void remove(String id) {
        if (!entries.containsKey(id)) {
            return;
        }
        notifyObservers(id, "delete");
        entries.remove(id);
    }

    /**
     * 删除持久化
     */
    public boolean deletePersisted(String id) {
        return Storage.deleteStorage(id);
    }

    /**
     * 获取 {@link JSONObject}
     */
    public synchronized JSONObject getObject(Object model, String id) {
        if (!entries.containsKey(id)) {
            try {
                return new JSONObject(id);
            } catch (Exception e) {
                return null;
            }

        }
        CacheEntry entry = entries.get(id);
        if (model != null) {
            String key = getMonitorKey(model);
            if (!entry.monitorKeys.contains(key)) {
                entry.monitorKeys.add(key);
            }
        }
        return entry.json;
    }


    public JSONObject getByPath(Object model, JSONObject root, String... keys) {
        if (root == null) {
            return null;
        }
        JSONObject n = root;
        if (n.has("@@id")) {
            n = getObject(model, getObjectId(n));
        } else {
            // An object without an id stays as given and is walked directly.
            String id = cacheIfChanged(model, n);
            if (id != null) {
                n = getObject(model, id);
            }
        }
        if (keys == null || keys.length == 0) {
            return n;
        }
        if (n == null) {
            return null;
        }
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                return n;
            }
            Object val = n.opt(key);
            n = resolveValue(model, val);
            if (n == null) {
                return n;
            }
        }
        return n;
    }


    /**
     * Example: a model of class a.B whose hashCode is 12 gives "a.B12".
     */
    public String getMonitorKey(Object model) {
        return model.getClass().getName() + model.hashCode();
    }

    /**
     * Caches obj if needed and hands the resolved cached object, with the given key, to the
     * persistent observers through onInsert, adding each observer's monitor key to the entry so
     * later updates and deletes reach it too. An object without an id is returned unchanged and
     * notifies no one.
     */
    public synchronized JSONObject notifyInsert(Object model, final String key, JSONObject obj) {
        final String id = cacheIfChanged(model, obj);
        if (id == null) {
            return obj;
        }
        CacheEntry entry = entries.get(id);
        final JSONObject result = getObject(model, id);
        persistentObservers.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int i, Object keyObject, Object valueObject) {
                try {
                    SparseArray<DataObserver> map = (SparseArray<DataObserver>) valueObject;
                    int l = map.size();
                    for (int j = 0; j < l; j++) {
                        DataObserver notifier = map.valueAt(j);
                        entry.monitorKeys.add(getMonitorKey(notifier.getMonitorObj()));
                        notifier.onInsert(key, result);
                    }
                } catch (Exception e) {
                    // An exception is logged and ends the loop for this observer group.
                    Logger.printException(JsonCache.class, e);
                }
            }
        });
        return result;
    }

    /**
     * 根据持久化中的数据还原
     */
    public boolean restore(Object model, String dbTag) {
        if (TextUtils.isEmpty(dbTag)) {
            return false;
        }
        Storage db = Storage.loadStorage(dbTag);
        if (db != null) {
            try {
                JSONObject source = new JSONObject(db.data);
                source = getByPath(model, source);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void notifyObservers(String id, String action) {
        // Plain notifications pass resume as false, so each observer's doNotify(id) decides
        // whether it is called.
        dispatchNotify(id, action, false);
    }

    /**
     * For each monitor key on the entry, calls every observer registered under that key, and
     * resume true skips the doNotify filter. Only "update" and "delete" trigger callbacks, which
     * receive the entry's json; other actions do nothing. Expects a cached id.
     */
    public synchronized void dispatchNotify(String id, String action, boolean resume) {
        CacheEntry ce = entries.get(id);
        Iterator<String> iterator = ce.monitorKeys.iterator();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                if (!observers.containsKey(key)) {
                    continue;
                }
                SparseArray<DataObserver> list = observers.get(key);
                int l = list.size();
                for (int j = 0; j < l; j++) {
                    DataObserver dataObserver = list.valueAt(j);
                    if (resume || dataObserver.doNotify(id)) {
                        switch (action) {
                            case "update":
                                dataObserver.onUpdate(ce.json);
                                break;
                            case "delete":
                                dataObserver.onDelete(ce.json);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception is logged and the loop moves on to the next monitor key.
                Logger.printException(JsonCache.class, e);
            }
        }

    }

    /**
     * Drops a monitor key everywhere on a new thread, so the call returns before the work is done.
     * Entries are edited under the cache's own lock, the same one its synchronized methods use,
     * and any entry left with no monitor keys is evicted.
     */
    public void unregister(final String key) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (JsonCache.this) {
                    Set<String> keys = entries.keySet();
                    List<String> es = new ArrayList<>();
                    for (String key2 : keys) {
                        CacheEntry entry = entries.get(key2);
                        if (entry.monitorKeys.contains(key)) {
                            entry.monitorKeys.remove(key);
                            if (entry.monitorKeys.size() == 0) {
                                es.add(key2);
                            }
                        }
                    }
                    // Ids are collected first and removed after the scan, so entries is not
                    // changed while its key set is being iterated.
                    for (String s : es) {
                        entries.remove(s);
                    }
                }
                // The observer maps are locked on themselves, matching addObserver.
                synchronized (observers) {
                    observers.remove(key);
                }
                synchronized (persistentObservers) {
                    persistentObservers.remove(key);
                }
            }
        }).start();

    }

    /**
     * 对该 {@link JSONObject} 进行深clone
     */
    public synchronized JSONObject copyObjectDeep(JSONObject source) {
        final Hashtable<String, JSONObject> memory = new Hashtable<>();
        return copyObject(memory, source);
    }

    /**
     * Persists the cached object; false when the id is not cached.
     */
    public synchronized boolean saveById(String id) {
        if (!entries.containsKey(id)) {
            return false;
        }
        return saveObject(entries.get(id).json);
    }

    public boolean saveObject(JSONObject obj) {
        // The deep copy expands references so the stored text is self-contained. The row's tag is
        // the object's id, so an object without "pk" or a non-empty id is not saved.
        obj = copyObjectDeep(obj);
        if (!obj.has("pk")) {
            return false;
        }
        String dbTag = getObjectId(obj);
        String data = obj.toString();
        return Storage.saveStorage(dbTag, data);
    }

    /**
     * Caches the object when it is new or a different instance, notifies that entry's observers
     * with "update", and returns the cached instance. An object without an id is returned
     * unchanged with no notification.
     */
    public synchronized JSONObject update(Object model, JSONObject object) {
        String id = cacheIfChanged(model, object);
        if (id == null) {
            return object;
        }
        notifyObservers(id, "update");
        return getObject(model, id);
    }
}
