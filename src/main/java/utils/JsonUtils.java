/*
 * Turns objects into org.json values by reflection. objectToJson walks an object's public fields:
 * scalar fields are copied as they are, and List, Map and CEntity fields recurse through
 * listToJsonArray, mapToJsonArray and objectToJson. elementToJson chooses, for each collection
 * element, between passing it through or converting it as an object. transparentNull decides
 * whether null fields are written as empty strings or left out.
 */
package utils;

import entities.CEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Any failure, such as a null array or an element that is not an object, returns null rather
     * than a partial list.
     */
    public static List<JSONObject> jsonArrayToList(JSONArray array) {
        try {
            List<JSONObject> result = new ArrayList<>();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                result.add(array.getJSONObject(i));
            }
            return result;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Elements keep list order. A failure at any element returns null for the whole array.
     */
    public static <T> JSONArray listToJsonArray(List<T> entities, boolean transparentNull) {
        try {
            JSONArray result = new JSONArray();
            int len = entities.size();
            for (int i = 0; i < len; i++) {
                result.put(i, elementToJson(entities.get(i), transparentNull));
            }
            return result;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Only the values are written, in keySet iteration order; the keys are dropped, so the result
     * is an array, not an object.
     */
    public static JSONArray mapToJsonArray(Map<Object, Object> map, boolean transparentNull) {
        try {
            JSONArray result = new JSONArray();
            Object[] keys = map.keySet().toArray();
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                result.put(i, elementToJson(map.get(keys[i]), transparentNull));
            }
            return result;
        } catch (Exception ex) {

        }
        return null;
    }

    public static JSONObject objectToJson(Object obj, boolean transparentNull) {
        if (obj == null) {
            return null;
        }
        JSONObject entity = new JSONObject();
        try {
            // getFields returns public fields only, including inherited ones; private and
            // protected state is never written.
            Field[] fields = obj.getClass().getFields();
            for (Field f : fields) {
                Object fValue = f.get(obj);
                Object jValue = null;
                Class<?> fType = f.getType();
                if (fValue != null) {
                    // The check uses the declared field type, not the runtime value. A field
                    // declared as Object that holds a String falls to the last branch and is
                    // skipped.
                    if (String.class.isAssignableFrom(fType) ||
                            UUID.class.isAssignableFrom(fType) ||
                            int.class.isAssignableFrom(fType) ||
                            Integer.class.isAssignableFrom(fType) ||
                            boolean.class.isAssignableFrom(fType) ||
                            Boolean.class.isAssignableFrom(fType) ||
                            Date.class.isAssignableFrom(fType) ||
                            long.class.isAssignableFrom(fType) ||
                            Long.class.isAssignableFrom(fType) ||
                            float.class.isAssignableFrom(fType) ||
                            Float.class.isAssignableFrom(fType) ||
                            double.class.isAssignableFrom(fType) ||
                            Double.class.isAssignableFrom(fType)) {
                        entity.put(f.getName(), fValue);
                        continue;
                    } else if (List.class.isAssignableFrom(fType)) {
                        jValue = listToJsonArray((List<?>) fValue, transparentNull);
                    } else if (Map.class.isAssignableFrom(fType)) {
                        jValue = mapToJsonArray((Map<Object, Object>) fValue, transparentNull);
                    } else if (CEntity.class.isAssignableFrom(fType)) {
                        jValue = objectToJson(fValue, transparentNull);
                    } else {
                        continue;
                    }
                } else if (transparentNull) {
                    // With transparentNull, a null field of any type becomes "", so the key is
                    // always present.
                    jValue = "";
                } else {
                    continue;
                }
                entity.put(f.getName(), jValue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entity;
    }

    /**
     * Strings, numbers, booleans, UUIDs and dates pass through by runtime type; anything else goes
     * through objectToJson, and null comes back as null.
     */
    private static Object elementToJson(Object value, boolean transparentNull) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof UUID || value instanceof Date) {
            return value;
        }
        return objectToJson(value, transparentNull);
    }

}
