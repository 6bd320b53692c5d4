/*
 * Binds a tree of Android views to JSON data through expressions declared as view attributes, and
 * gathers view values back into JSON for requests. readAttributes parses a view's styled
 * attributes into a BindAttrs, and a container's instance then lazily indexes its descendants in
 * init, filing each view under its binding expressions in per-purpose maps. applyData resolves
 * each expression against the JSON with evaluate, which can route values through a reflectively
 * found static method, and posts text, visibility, selection, enabled and checked changes to the
 * main thread. The get...Json methods walk the same maps the other way, reading each view's
 * current value into insert, update, execute, post or where payloads.
 */
package bind.obj;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import bind.maker.WhereClause;

import com.belmero.clibrary.R;

import bind.convert.Convert;

import data.JsonCache;

import app.host.BindAttrsHolder;
import app.host.CustomAttrsHolder;
import app.host.MappingKeyHolder;
import app.host.MappingValueHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obj.CApplication;
import obj.CHashMap;
import obj.LayoutAttrs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;
import utils.ObjectConverter;

/**
 * Holds both one view's parsed binding attributes and, for a container, the indexes of its
 * descendants' bindings; init must run before the maps are used, and the getters and applyData
 * call it themselves.
 */
public class BindAttrs {
    /**
     * Each map is keyed by a binding expression read from a descendant's attributes and is filled
     * by collectViews; the List-valued maps keep every view sharing an expression, while the
     * single-View maps keep only the last view found for a key.
     */
    protected CHashMap<String, List<View>> dataViews;
    protected CHashMap<String, List<View>> insertMonitorViews;
    protected CHashMap<String, View> updateViews;
    protected CHashMap<String, List<View>> keyViews;
    protected CHashMap<String, View> insertViews;
    protected CHashMap<String, View> executeViews;
    protected CHashMap<String, View> postViews;
    protected CHashMap<String, View> whereViews;
    protected CHashMap<String, List<View>> selectedViews;
    protected CHashMap<String, List<View>> visibleViews;
    protected CHashMap<String, List<View>> enabledViews;
    protected CHashMap<String, List<View>> checkedViews;
    protected CHashMap<String, List<View>> deleteMonitorViews;
    public String uniqueTag;
    public String visibleTag;
    public String extraTag;
    public String columnName;
    public String keyColumn;
    public String dataColumn;
    public String updateColumn;
    public String insertColumn;
    public String updateUnique;
    public String insertUnique;
    public String deleteUnique;
    public String executeUnique;
    public String postUnique;
    public String insertMonitor;
    /**
     * Resource id from the layout, or -1 when the attribute is absent.
     */
    public int insertViewId;
    public String deleteMonitor;
    public String executeParam;
    public String postExpr;
    public String whereExpression;
    public String cacheTag;
    /**
     * Defaults to 1 when a cacheTag was given and 0 otherwise, unless the attribute sets it.
     */
    public int cacheMode;
    public String checkedExpr;
    public String selectedExpr;
    public String enabledExpr;
    public String visibleExpr;
    /**
     * Written by setValueOnce; once non-empty it is never replaced, and getPrimaryValue prefers it
     * over the primary view's own value.
     */
    private String mappingValue;
    /**
     * Overwritten by indexView for a primary view and by applyData when the bound JSON carries a
     * primary key.
     */
    private String primaryKey = "";
    private String primaryType;
    public View rootView;
    public String nameAttr;
    public String selectName;
    public String updateName;
    public String insertName;
    public String deleteName;
    public String selectUnique;
    public String[] operateColumns;
    public String whereClause;
    public int firstIndex = 0;
    public int lastIndex = 0;
    public boolean displayDelete = false;
    public boolean updateInsert = false;
    public boolean softDelete = true;
    public boolean breakFind = false;
    public boolean emptyToNull = true;
    /**
     * Either 1, meaning the view is removed from its parent, or a View visibility constant applied
     * when the watched object disappears; View.INVISIBLE by default.
     */
    public int deleteMode;
    /**
     * Set by applyData's delete-monitor pass to the id of the object a view watches, and compared
     * by refreshDelete against the id of a deleted object.
     */
    public String boundValue = "";
    public JSONObject defaultData;
    /**
     * Last JSON applied, kept so refresh can reapply it when no object id was recorded.
     */
    public JSONObject resolvedData;
    /**
     * Context object passed to every JsonCache lookup and to evaluate; bind sets it, so it should
     * be set before applyData or refresh.
     */
    public Object bindSource;
    public View primaryView;
    /**
     * Only container views change this from Post; see readAttributes.
     */
    public RequestMode requestMode = RequestMode.Post;
    private boolean isPrimary = false;

    /**
     * Guards init so the descendant scan runs once; views added after the first init are not
     * indexed.
     */
    private boolean initialized = false;

    public enum RequestMode {
        Sql,
        Post
    }


    public BindAttrs() {
    }

    /**
     * rootView is the subtree that init scans, and collectViews never stops the walk at this root
     * even when it sets breakFind.
     */
    public BindAttrs(View view) {
        this();
        rootView = view;
    }

    /**
     * Queues a visibility change as message code 1 so it is applied on the main looper whatever
     * thread calls this.
     */
    private void postVisibility(View view, int value) {
        Message message = new Message();
        message.what = 1;
        MessageData messageData = new MessageData();
        messageData.view = view;
        messageData.visibility = value;
        message.obj = messageData;
        messageHandler.sendMessage(message);
    }

    /**
     * Static and shared by every instance, keyed by the function text after "|" in evaluate or by
     * the whole expression in resolveViewValue, so each distinct text is resolved by reflection
     * only once.
     */
    private static Map<String, MethodEntry> methodCache = new HashMap<>();

    /**
     * Cached reflective target: negated inverts a Boolean result, and wrapArgs marks a method that
     * takes a single Object[] so the argument array is passed as one element.
     */
    private static class MethodEntry {
        public boolean negated;
        public Method method;
        public boolean wrapArgs;

        public MethodEntry(boolean b, Method method) {
            this.negated = b;
            this.method = method;
        }
    }


    /**
     * Same as evaluateWithDefault with a null default, so the result is null when nothing
     * resolves.
     */
    public static Object evaluate(Object obj, JSONObject data, String name) throws ClassNotFoundException, NoSuchMethodException, JSONException {
        return evaluateWithDefault(obj, data, name, null);
    }

    /**
     * Expression syntax is "names|Class:method": names are comma separated, each a "$"-separated
     * path whose last segment is the key, a leading "!" on a key is stripped, and a leading "*"
     * makes the rest a literal. For "a$b,*x|@:!isEq", objects becomes [text of b under path a,
     * "x"], isEq(String,String) is called on the application object class, and a Boolean result is
     * inverted. Without a function part the raw value of the first name is returned.
     */
    public static Object evaluateWithDefault(Object obj, JSONObject data, String name, Object defaultValue) throws ClassNotFoundException, NoSuchMethodException, JSONException {
        // Every name is resolved inside this JSON, which JsonCache derives from the bind source
        // and the supplied data.
        JSONObject json = JsonCache.instance.getByPath(obj, data);
        String in = name.toString();
        String[] arr = in.split("[|]");
        // Only the part before the first "|" holds names; anything after a second "|" is ignored.
        String[] names = arr[0].split("[,]");
        Object value = null;
        Object[] objects = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] kks = names[i].split("\\$");
            String key = kks[kks.length - 1];
            // The key slot is blanked so that the array passed to getByPath holds only the leading
            // path segments followed by a null.
            kks[kks.length - 1] = null;
            JSONObject target = kks.length > 1 ? JsonCache.instance.getByPath(obj, json, kks) : json;
            if (target != null) {
                if (key.startsWith("!")) {
                    key = key.replace("!", "");
                }
                // Arguments are always strings: the literal after "*", the key's value as text, or
                // null when the key is missing.
                objects[i] = key.startsWith("*") ? key.replace("*", "") : target.has(key) ? target.get(key).toString() : null;
                if (i == 0) {
                    // Only the first name supplies the raw, unconverted fallback value, which is
                    // returned as is when there is no function or when invoking it fails.
                    value = target.opt(key);
                }
            } else {
                // A missing target is only logged; that argument stays null and the remaining
                // names are still processed.
                String[] ss = new String[]{"no json " + names[i]};
                Logger.logClassMessages(BindAttrs.class, ss);
            }
        }
        if (arr.length > 1) {
            String funcName = arr[1];
            MethodEntry entry;
            if (methodCache.containsKey(funcName)) {
                entry = methodCache.get(funcName);
            } else {
                String[] ns = funcName.split(":");
                // A class part of "@" stands for the application object class named by
                // CApplication.objectClassName.
                Class<?> clazz = Class.forName(ns[0].equals("@") ? CApplication.objectClassName : ns[0]);
                Class<?>[] parameterTypes = new Class<?>[objects.length];
                Arrays.fill(parameterTypes, String.class);
                try {
                    // Looks first for a static method with one String parameter per name, e.g. two
                    // names need method(String, String).
                    entry = new MethodEntry(ns[1].startsWith("!"), clazz.getMethod(ns[1].replaceFirst("!", ""), parameterTypes));
                } catch (Exception e) {
                    // Falls back to a single Object[] parameter; if that lookup also fails,
                    // NoSuchMethodException propagates to the caller and nothing is cached.
                    entry = new MethodEntry(ns[1].startsWith("!"), clazz.getMethod(ns[1].replaceFirst("!", ""), Object[].class));
                    entry.wrapArgs = true;
                }
                methodCache.put(funcName, entry);
            }
            try {
                // Static invocation, so the target object is null; any failure is logged and value
                // keeps the first name's raw value.
                value = entry.method.invoke(null, entry.wrapArgs ? new Object[]{objects} : objects);
                if (value instanceof Boolean && entry.negated) {
                    value = !(Boolean) value;
                }
            } catch (Exception e) {
                Logger.logClassMessages(BindAttrs.class, String.format("error func is %s. msg:%s ", funcName, e.toString()));
            }
        }
        // Replaces a null result, whether from a missing key or a function returning null, with
        // the caller's default.
        return value == null ? defaultValue : value;
    }

    /**
     * Reads a view's value for a payload: CompoundButton views always yield their mapping value
     * converted to a Boolean and ignore the expression, other views use the static
     * Class:method(View) given by the expression, and with no expression the raw mapping value is
     * returned. Views must implement MappingValueHolder for the first and last cases.
     */
    public static Object resolveViewValue(String expression, View view) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object value;
        if (CompoundButton.class.isAssignableFrom(view.getClass())) {
            value = Convert.toBoolean(((MappingValueHolder) view).getMappingValue());
        } else if (!TextUtils.isEmpty(expression)) {
            MethodEntry entry;
            if (methodCache.containsKey(expression)) {
                entry = methodCache.get(expression);
            } else {
                String[] separators = expression.split(":");
                Class<?> clazz = Class.forName(separators[0].equals("@") ? CApplication.objectClassName : separators[0]);
                // Unlike evaluate, "!" has no meaning here and the method must take exactly one
                // View parameter.
                entry = new MethodEntry(false, clazz.getMethod(separators[1], View.class));
                methodCache.put(expression, entry);
            }
            value = entry.method.invoke(null, view);
        } else {
            value = ((MappingValueHolder) view).getMappingValue();
        }
        return value;
    }

    public static BindAttrs fromAttributes(Context context, AttributeSet attrs, View view) {
        return readAttributes(context, attrs, view, null);
    }

    /**
     * Fills la, or a new instance bound to view when la is null, from the styled attributes. In
     * edit mode the instance is returned untouched, and any exception is logged and returns
     * whatever was read so far.
     */
    public static BindAttrs readAttributes(Context context, AttributeSet attrs, View view, BindAttrs la) {
        if (la == null) {
            la = new BindAttrs(view);
        }
        try {

            if (view.isInEditMode()) {
                return la;
            }
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BindAttrs);
            String column = array.getString(R.styleable.BindAttrs_bind_operateColumn);
            // "a,b,c" becomes ["a","b","c"]; the field stays null when the attribute is absent.
            if (column != null) la.operateColumns = column.split(",");
            la.visibleExpr = array.getString(R.styleable.BindAttrs_bind_visible);
            la.enabledExpr = array.getString(R.styleable.BindAttrs_bind_enabled);
            la.selectedExpr = array.getString(R.styleable.BindAttrs_bind_selected);
            la.checkedExpr = array.getString(R.styleable.BindAttrs_bind_checked);
            la.postExpr = array.getString(R.styleable.BindAttrs_bind_post);
            la.insertMonitor = array.getString(R.styleable.BindAttrs_bind_insertMonitor);
            la.insertViewId = array.getResourceId(R.styleable.BindAttrs_bind_insertViewId, -1);
            la.deleteMonitor = array.getString(R.styleable.BindAttrs_bind_deleteMonitor);
            la.deleteMode = array.getInt(R.styleable.BindAttrs_bind_deleteMode, View.INVISIBLE);
            la.executeParam = array.getString(R.styleable.BindAttrs_bind_executeParam);
            la.whereExpression = array.getString(R.styleable.BindAttrs_bind_where_expression);
            la.dataColumn = array.getString(R.styleable.BindAttrs_bind_dataColumn);
            la.keyColumn = array.getString(R.styleable.BindAttrs_bind_keyColumn);
            la.updateColumn = array.getString(R.styleable.BindAttrs_bind_updateColumn);
            la.insertColumn = array.getString(R.styleable.BindAttrs_bind_insertColumn);
            la.isPrimary = array.getBoolean(R.styleable.BindAttrs_bind_isPrimary, false);
            la.cacheTag = array.getString(R.styleable.BindAttrs_bind_cacheTag);
            // The default depends on cacheTag, so cacheTag must be read first.
            la.cacheMode = array.getInteger(R.styleable.BindAttrs_bind_cacheMode, TextUtils.isEmpty(la.cacheTag) ? 0 : 1);
            la.emptyToNull = array.getBoolean(R.styleable.BindAttrs_bind_emptyToNull, true);

            // Naming, unique, where, primary and delete options are read only for containers,
            // since those drive the requests a group issues for its children.
            if (view instanceof ViewGroup) {
                // Reads the same attribute as cacheMode but with a default of 2: an absent value
                // or 2 gives Post, any other value gives Sql.
                la.requestMode = array.getInteger(R.styleable.BindAttrs_bind_cacheMode, 2) == 2 ?
                        RequestMode.Post : RequestMode.Sql;
                la.nameAttr = array.getString(R.styleable.BindAttrs_bind_name);
                la.selectName = array.getString(R.styleable.BindAttrs_bind_selectName);
                la.updateName = array.getString(R.styleable.BindAttrs_bind_updateName);
                la.insertName = array.getString(R.styleable.BindAttrs_bind_insertName);
                la.deleteName = array.getString(R.styleable.BindAttrs_bind_deleteName);
                la.selectUnique = array.getString(R.styleable.BindAttrs_bind_selectUnique);
                la.updateUnique = array.getString(R.styleable.BindAttrs_bind_updateUnique);
                la.insertUnique = array.getString(R.styleable.BindAttrs_bind_insertUnique);
                la.deleteUnique = array.getString(R.styleable.BindAttrs_bind_deleteUnique);
                la.executeUnique = array.getString(R.styleable.BindAttrs_bind_executeUnique);
                la.postUnique = array.getString(R.styleable.BindAttrs_bind_postUnique);
                la.whereClause = array.getString(R.styleable.BindAttrs_bind_where);
                la.primaryKey = array.getString(R.styleable.BindAttrs_bind_primary);
                la.primaryType = array.getString(R.styleable.BindAttrs_bind_primaryType);
                la.columnName = array.getString(R.styleable.BindAttrs_bind_column);
                la.breakFind = array.getBoolean(R.styleable.BindAttrs_bind_breakFind, false);
                la.updateInsert = array.getBoolean(R.styleable.BindAttrs_bind_updateInsert, false);
                la.displayDelete = array.getBoolean(R.styleable.BindAttrs_bind_displayDelete, false);
                la.softDelete = array.getBoolean(R.styleable.BindAttrs_bind_softDelete, true);
            }
            // Returns the TypedArray to the framework pool; it is skipped when an earlier line
            // throws.
            array.recycle();
        } catch (Exception e) {
            Logger.printException(LayoutAttrs.class, e);
        }
        return la;
    }

    /**
     * Appends to the list already stored under key or starts a new one; the put is needed only for
     * the new list.
     */
    private void addToMap(CHashMap<String, List<View>> map, String key, View view) {
        List<View> views = map.containsKey(key) ? map.get(key) : new ArrayList<View>();
        views.add(view);
        map.put(key, views);
    }

    /**
     * Views without a dataColumn take no part in data binding.
     */
    private void addDataView(BindAttrs la, View view) {
        try {
            String key = la.dataColumn;
            if (TextUtils.isEmpty(key)) {
                return;
            }
            addToMap(dataViews, key, view);
        } catch (Exception e) {
            Logger.printException(BindAttrs.class, e);
        }
    }

    /**
     * Files one view under every non-empty expression in its attributes. List maps accept many
     * views per expression, while where, update, insert, execute and post keys map to one view, so
     * a later view with the same key replaces an earlier one.
     */
    private void indexView(BindAttrs la, View view) {
        if (!TextUtils.isEmpty(la.selectedExpr)) {
            addToMap(selectedViews, la.selectedExpr, view);
        }
        if (!TextUtils.isEmpty(la.visibleExpr)) {
            addToMap(visibleViews, la.visibleExpr, view);
        }
        if (!TextUtils.isEmpty(la.enabledExpr)) {
            addToMap(enabledViews, la.enabledExpr, view);
        }
        if (!TextUtils.isEmpty(la.checkedExpr)) {
            addToMap(checkedViews, la.checkedExpr, view);
        }
        if (!TextUtils.isEmpty(la.deleteMonitor)) {
            addToMap(deleteMonitorViews, la.deleteMonitor, view);
        }
        if (!TextUtils.isEmpty(la.insertMonitor)) {
            addToMap(insertMonitorViews, la.insertMonitor, view);
        }
        if (!TextUtils.isEmpty(la.whereExpression)) {
            whereViews.put(la.whereExpression, view);
        }
        if (!TextUtils.isEmpty(la.updateColumn)) {
            updateViews.put(la.updateColumn, view);
        }
        if (!TextUtils.isEmpty(la.insertColumn)) {
            insertViews.put(la.insertColumn, view);
        }
        if (!TextUtils.isEmpty(la.executeParam)) {
            executeViews.put(la.executeParam, view);
        }
        if (!TextUtils.isEmpty(la.postExpr)) {
            postViews.put(la.postExpr, view);
        }
        // A primary view becomes the source for getPrimaryValue, and the last "$" segment of its
        // dataColumn becomes the primary key, e.g. "order$id" gives "id".
        if (la.isPrimary) {
            primaryView = view;
            String[] parts = (primaryKey = ((BindAttrsHolder) view).getBindAttrs().dataColumn).split("\\$");
            primaryKey = parts[parts.length - 1];
        }
        // Key bindings are kept only for views that can receive a mapping key, since applyData
        // casts them to MappingKeyHolder.
        if (!TextUtils.isEmpty(la.keyColumn) && view instanceof MappingKeyHolder) {
            addToMap(keyViews, la.keyColumn, view);
        }
    }

    /**
     * Builds one JSON row from the insert views and wraps it in an array. A key "qty|@:readQty"
     * stores under "qty" the value from readQty(View); a key with no "|" stores the view's own
     * value as chosen by resolveViewValue.
     */
    public JSONArray getInsertJson() {
        final JSONObject json = new JSONObject();
        final JSONArray jArr = new JSONArray();
        try {
            // The maps are created by init, so a first call before applyData triggers the
            // descendant scan here.
            if (insertViews == null) init();
            insertViews.loop(new CHashMap.IndexedAction() {
                @Override
                public void accept(int index, Object key, Object view) {
                    try {
                        String[] arr = ((String) key).split("\\|");
                        String column = arr[0];
                        String expression = arr.length > 1 ? arr[1] : null;
                        Object value = resolveViewValue(expression, (View) view);
                        json.put(column, value);
                    } catch (Exception e) {
                        Logger.printException(BindAttrs.class, e);
                    }
                }
            });
            jArr.put(json);
        } catch (Exception e) {
            Logger.printException(BindAttrs.class, e);
        }
        return jArr;

    }

    /**
     * Maps each executeParam name to the view's raw mapping value, without resolveViewValue, so
     * CompoundButton values stay text and no expression applies.
     */
    public JSONObject getExecuteJson() {
        final JSONObject json = new JSONObject();
        try {
            if (executeViews == null) init();
            executeViews.loop(new CHashMap.IndexedAction() {
                @Override
                public void accept(int index, Object key, Object view) {
                    try {
                        String column = key.toString();
                        Object value = ((MappingValueHolder) view).getMappingValue();
                        json.put(column, value);
                    } catch (Exception e) {
                        Logger.printException(BindAttrs.class, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.printException(BindAttrs.class, e);
        }
        return json;
    }

    /**
     * Maps each post key to the view's mapping value, omitting views whose value is empty while
     * their emptyToNull is true, the default; with emptyToNull false an empty value is sent as is.
     */
    public JSONObject getPostJson() {
        final JSONObject json = new JSONObject();
        try {
            if (postViews == null) init();
            postViews.loop(new CHashMap.IndexedAction() {
                @Override
                public void accept(int index, Object key, Object view) {
                    try {
                        String column = key.toString();
                        BindAttrs la = ((BindAttrsHolder) view).getBindAttrs();
                        if (!la.emptyToNull || !TextUtils.isEmpty(((MappingValueHolder) view).getMappingValue()))
                            json.put(column, ((MappingValueHolder) view).getMappingValue());
                    } catch (Exception e) {
                        Logger.printException(BindAttrs.class, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.printException(BindAttrs.class, e);
        }
        return json;
    }

    /**
     * Same column|Class:method handling as getInsertJson, but returns the single object rather
     * than an array.
     */
    public JSONObject getUpdateJson() {
        final JSONObject json = new JSONObject();
        try {
            if (updateViews == null) init();
            updateViews.loop(new CHashMap.IndexedAction() {
                @Override
                public void accept(int index, Object key, Object view) {
                    try {
                        String[] arr = ((String) key).split("\\|");
                        String column = arr[0];
                        String expression = arr.length > 1 ? arr[1] : null;
                        Object value = resolveViewValue(expression, (View) view);
                        json.put(column, value);
                    } catch (Exception e) {
                        Logger.printException(BindAttrs.class, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.printException(BindAttrs.class, e);
        }
        return json;

    }

    /**
     * Emits one clause object per "|"-separated definition of each where view, so one view can
     * contribute several clauses.
     */
    public JSONArray getWhereJson() {

        final JSONArray jArr = new JSONArray();
        try {
            if (whereViews == null) init();
            whereViews.loop(new CHashMap.IndexedAction() {
                @Override
                public void accept(int index, Object key, Object view) {
                    try {
                        // Rereads the expression from the view's own BindAttrs rather than using
                        // the map key.
                        String[] arr = ((BindAttrsHolder) view).getBindAttrs().whereExpression.split("\\|");
                        for (String ex : arr) {
                            // column,operator,type[,value:type...]
                            String[] defs = ex.split(",");
                            Object[] values;
                            // Literal values after the third field are converted by
                            // ObjectConverter, type "string" when no ":type" is given; for
                            // "age,>=,int,18:int" the value is "18" converted as int. With three
                            // fields the view's current value is the single operand.
                            if (defs.length > 3) {
                                values = new Object[defs.length - 3];
                                for (int i = 0; i < values.length; i++) {
                                    String[] types = defs[i + 3].split(":");
                                    values[i] = ObjectConverter.convertToType(types[0], types.length > 1 ? types[1] : "string");
                                }
                            } else {
                                values = new Object[]{((MappingValueHolder) view).getMappingValue()};
                            }
                            JSONObject item = WhereClause.buildClause(defs[0], defs[1], defs[2], values);
                            jArr.put(item);
                        }
                    } catch (Exception e) {
                        Logger.printException(BindAttrs.class, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.printException(BindAttrs.class, e);
        }
        return jArr;
    }

    // Applies view updates on the main thread; msg.what selects the property to set.
    Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MessageData msgData = (MessageData) msg.obj;
            // Codes: 0 sets the mapping value, 1 visibility, 2 selected, 3 enabled, 4 checked on a
            // CompoundButton, 5 the mapping key.
            switch (msg.what) {
                case 5:
                    ((MappingKeyHolder) msgData.view).setMappingKey(msgData.text);
                    break;
                case 0:
                    ((MappingValueHolder) msgData.view).setMappingValue(msgData.text);
                    break;
                case 1:
                    msgData.view.setVisibility(msgData.visibility);
                    break;
                case 2:
                    msgData.view.setSelected(msgData.flag);
                    break;
                case 3:
                    msgData.view.setEnabled(msgData.flag);
                    break;
                case 4:
                    ((CompoundButton) msgData.view).setChecked(msgData.flag);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Payload for one main-thread update; only the fields that the message code reads are set, and
     * flag is unboxed when applied, so senders of codes 2 to 4 must set it.
     */
    class MessageData {
        String text;
        View view;
        int visibility;
        Boolean flag;
    }

    /**
     * Pushes the data into every indexed view. The pass order is visibility, data, keys, selected,
     * enabled, checked, delete monitors, and each expression is evaluated on the calling thread
     * while view changes are queued to the main looper. A failing expression is logged and skipped
     * without stopping the other passes.
     */
    public void applyData(final JSONObject data) {
        if (data == null) return;
        init();
        final JSONObject json = JsonCache.instance.getByPath(bindSource, data);
        // When the JSON names a primary key it replaces the configured one, and its object id is
        // offered to setValueOnce, which keeps only the first non-empty id.
        String pk = JsonCache.getPrimaryKey(json);
        if (pk != null) {
            primaryKey = pk;
            setValueOnce(JsonCache.getObjectId(json));
        }
        resolvedData = json;
        // The object id lets refresh fetch the current copy of the object from JsonCache instead
        // of reusing the stored snapshot.
        resolvedJsonText = JsonCache.getObjectId(json);
        visibleViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                try {
                    boolean flag = false;
                    // A "!" prefix flips which result hides: for "done" a true value shows the
                    // view and false hides it; for "!done" true hides and false shows.
                    if (key.toString().startsWith("!")) {
                        flag = true;
                        key = key.toString().replace("!", "");
                    }
                    Boolean value;
                    // A value that does not convert to a Boolean leaves the views' visibility
                    // unchanged.
                    if ((value = Convert.toBooleanOr(evaluate(bindSource, json, key.toString()), null)) == null)
                        return;
                    for (View view : (List<View>) views) {
                        if (flag == value) {
                            // Each view supplies its own hidden state through its custom
                            // attributes, so it must implement CustomAttrsHolder.
                            postVisibility(view, ((CustomAttrsHolder) view).getCustomAttrs().getHiddenVisibility());
                        } else {
                            postVisibility(view, View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Logger.printException(BindAttrs.class, e);
                }
            }
        });
        dataViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                try {
                    Object value;
                    if ((value = evaluate(bindSource, json, key.toString())) == null) {
                        // A missing value becomes empty text, so bound views are cleared rather
                        // than keeping stale content.
                        value = "";
                    }
                    for (View view : (List<View>) views) {

                        Message message = new Message();
                        message.what = 0;
                        MessageData messageData = new MessageData();
                        messageData.view = view;
                        messageData.text = value.toString();
                        message.obj = messageData;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Logger.printException(BindAttrs.class, e);
                }
            }
        });
        keyViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                try {
                    Object value;
                    if ((value = evaluate(bindSource, json, key.toString())) == null) {
                        // Unlike data bindings, a missing key value leaves the view's key
                        // unchanged.
                        return;
                    }
                    for (View view : (List<View>) views) {
                        Message message = new Message();
                        message.what = 5;
                        MessageData messageData = new MessageData();
                        messageData.view = view;
                        messageData.text = value.toString();
                        message.obj = messageData;
                        // Each map entry is delayed by its loop index times 10 ms, e.g. the third
                        // entry (index 2) arrives 20 ms later, so entries reach their views in map
                        // order.
                        messageHandler.sendMessageDelayed(message, index * 10);
                    }
                } catch (Exception e) {
                    Logger.printException(BindAttrs.class, e);
                }

            }
        });
        selectedViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                try {
                    // Unconvertible values count as false, and the "!" prefix then inverts them,
                    // so "!flag" with no usable value selects the view.
                    Boolean value = Convert.toBooleanOr(evaluate(bindSource, json, key.toString()), false);
                    value = key.toString().startsWith("!") ? !value : value;
                    if (value == null)
                        return;
                    for (View view : (List<View>) views) {
                        Message message = new Message();
                        message.what = 2;
                        MessageData messageData = new MessageData();
                        messageData.view = view;
                        messageData.flag = value;
                        message.obj = messageData;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Logger.printException(BindAttrs.class, e);
                }

            }
        });
        enabledViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                try {
                    Boolean value;
                    // Views keep their enabled state when the value is not a Boolean.
                    if ((value = Convert.toBooleanOr(evaluate(bindSource, json, key.toString()), null)) == null)
                        return;
                    for (View view : (List<View>) views) {
                        Message message = new Message();
                        message.what = 3;
                        MessageData messageData = new MessageData();
                        messageData.view = view;
                        messageData.flag = value;
                        message.obj = messageData;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Logger.printException(BindAttrs.class, e);
                }

            }
        });
        checkedViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                try {
                    Boolean value;
                    if ((value = Convert.toBooleanOr(evaluate(bindSource, json, key.toString()), null)) == null)
                        return;
                    for (View view : (List<View>) views) {
                        // Only CompoundButton views can be checked; other views under the same
                        // expression are ignored.
                        if (CompoundButton.class.isAssignableFrom(view.getClass())) {

                            Message message = new Message();
                            message.what = 4;
                            MessageData messageData = new MessageData();
                            messageData.view = view;
                            messageData.flag = value;
                            message.obj = messageData;
                            messageHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Logger.printException(BindAttrs.class, e);
                }

            }
        });
        deleteMonitorViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                try {
                    Object value;
                    // The expression yields the id of the object this view watches; JsonCache
                    // looks it up in the bind source.
                    if ((value = evaluate(bindSource, json, key.toString())) == null)
                        return;
                    JSONObject mJson = JsonCache.instance.getObject(bindSource, value.toString());
                    if (mJson == null) {
                        for (View view : (List<View>) views) {
                            int deleteMode = ((BindAttrsHolder) view).getBindAttrs().deleteMode;

                            // mode 1 removes the view, any other value is applied as visibility;
                            // like the other bindings, on the main thread
                            if (deleteMode == 1) {
                                messageHandler.post(() -> ((ViewGroup) view.getParent()).removeView(view));
                            } else {
                                postVisibility(view, deleteMode);
                            }
                        }
                        return;
                    }
                    String bundle;
                    // When the object still exists its id is recorded on each view, so a later
                    // refreshDelete with that object removes or hides them.
                    if ((bundle = JsonCache.getObjectId(mJson)) == null) {
                        return;
                    }
                    for (View view : (List<View>) views) {
                        ((BindAttrsHolder) view).getBindAttrs().boundValue = bundle;
                    }
                } catch (Exception e) {
                    Logger.printException(BindAttrs.class, e);
                }

            }
        });

    }

    /**
     * Creates every map before the scan because indexView and addDataView write into them, and
     * sets initialized only after the scan completes.
     */
    public void init() {
        if (initialized) return;
        dataViews = new CHashMap<>(10);
        keyViews = new CHashMap<>(10);
        updateViews = new CHashMap<>(10);
        insertViews = new CHashMap<>(10);
        selectedViews = new CHashMap<>(10);
        enabledViews = new CHashMap<>(10);
        visibleViews = new CHashMap<>(10);
        checkedViews = new CHashMap<>(10);
        deleteMonitorViews = new CHashMap<>(10);
        insertMonitorViews = new CHashMap<>(10);
        executeViews = new CHashMap<>(10);
        postViews = new CHashMap<>(10);
        whereViews = new CHashMap<>(10);

        collectViews(rootView);
        initialized = true;
    }

    /**
     * Walks the subtree depth first, indexing each view that carries BindAttrs. A nested group
     * with breakFind is indexed itself but its children are not, leaving them to that group's own
     * instance; groups with no BindAttrs are still descended.
     */
    protected void collectViews(View view) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            if (view instanceof BindAttrsHolder) {
                BindAttrs la = ((BindAttrsHolder) view).getBindAttrs();
                if (la != null) {
                    indexView(la, view);
                    addDataView(la, view);
                    if (la.breakFind && !view.equals(rootView)) {
                        return;
                    }
                }
            }
            ViewGroup parent = (ViewGroup) view;
            int cnt = parent.getChildCount();
            for (int i = 0; i < cnt; i++) {
                collectViews(parent.getChildAt(i));
            }
        } else {
            if (view instanceof BindAttrsHolder) {
                BindAttrs la = ((BindAttrsHolder) view).getBindAttrs();
                if (la != null) {
                    indexView(la, view);
                    addDataView(la, view);
                }
            }
        }
    }

    /**
     * Null until init has run.
     */
    public CHashMap<String, List<View>> getInsertMonitorViews() {
        return insertMonitorViews;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Falls back to "uniqueidentifier" when no primaryType attribute was given or the view is not
     * a container.
     */
    public String getPrimaryType() {
        return TextUtils.isEmpty(primaryType) ? "uniqueidentifier" : primaryType;
    }

    /**
     * Returns the value fixed by setValueOnce, otherwise the primary view's current value, or null
     * when neither exists.
     */
    public String getPrimaryValue() {
        String value = mappingValue;
        if (TextUtils.isEmpty(value)) {
            if (primaryView != null) value = ((MappingValueHolder) primaryView).getMappingValue();
        }
        return value;
    }

    /**
     * Returns this so binding can be chained, e.g. bind(source).applyData(json).
     */
    public BindAttrs bind(Object bindSource) {
        this.bindSource = bindSource;
        return this;
    }


    /**
     * Reapplies the last bound object: by id it refetches the current copy from JsonCache,
     * otherwise it reuses the stored JSON, and does nothing if applyData never ran.
     */
    public void refresh() {
        JSONObject json;
        // If the id lookup returns null, applyData returns at once and the views are left as they
        // are.
        if (!TextUtils.isEmpty(resolvedJsonText)) {
            json = JsonCache.instance.getObject(bindSource, resolvedJsonText);
        } else if (resolvedData != null) {
            json = resolvedData;
        } else {
            return;
        }
        applyData(json);

    }

    private String resolvedJsonText;

    /**
     * Removes or hides each monitoring view whose boundValue equals the id of the given object. It
     * returns early before init, when there are no monitors, or when the object has no id. Unlike
     * applyData it changes views directly, so it must be called on the thread that owns them.
     */
    public void refreshDelete(final JSONObject _json) {
        if (deleteMonitorViews == null || deleteMonitorViews.size() == 0) return;
        final String uuid = JsonCache.getObjectId(_json);
        if (uuid == null) return;
        deleteMonitorViews.loop(new CHashMap.IndexedAction() {
            @Override
            public void accept(int index, Object key, Object views) {
                for (View view : (List<View>) views) {
                    BindAttrs la = ((BindAttrsHolder) view).getBindAttrs();
                    String boundValue = la.boundValue;
                    if (boundValue.equals(uuid)) {
                        int mode = la.deleteMode;
                        if (mode == 1) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        } else {
                            view.setVisibility(mode);
                        }
                    }
                }
            }
        });
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The first non-empty value wins, and later calls, including those from applyData, are
     * ignored. The value is also written straight into the primary view, if there is one, on the
     * calling thread.
     */
    public void setValueOnce(String value) {
        if (!TextUtils.isEmpty(this.mappingValue)) return;
        this.mappingValue = value;
        if (primaryView != null) ((MappingValueHolder) primaryView).setMappingValue(value);
    }
}
