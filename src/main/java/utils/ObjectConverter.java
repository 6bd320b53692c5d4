/*
 * Converts a value to a type given by name, accepting several spellings per type and handing each
 * to the matching Convert helper. Date names treat the text "now" as the current date-time, and
 * the JSON names parse the value's string form. Any unknown name or failed conversion comes out as
 * a ConvertException, which drops the original cause.
 */
package utils;

import bind.convert.Convert;
import bind.convert.DateUtils;

import exception.ConvertException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectConverter extends Convert {

    public static Object convertToType(Object value, String typeName) {
        try {
            // Names are case-sensitive, so "INT" falls to default; a null name throws
            // NullPointerException on the switch, which the catch turns into ConvertException.
            switch (typeName) {
                case "UUID":
                case "uuid":
                case "Guid":
                case "guid":
                    return Convert.toUUID(value);
                case "Boolean":
                case "bool":
                    return Convert.toBoolean(value);
                case "Short":
                case "Int16":
                case "short":
                    return Convert.toShort(value);
                case "Integer":
                case "Int":
                case "Int32":
                case "int":
                    return Convert.toInteger(value);
                case "Long":
                case "Int64":
                case "long":
                    return Convert.toLong(value);
                case "Single":
                case "Float":
                case "float":
                    return Convert.toFloat(value);
                case "Double":
                case "double":
                    return Convert.toDouble(value);
                case "Decimal":
                case "decimal":
                case "BigDecimal":
                    return Convert.toBigDecimal(value);
                case "Byte":
                case "byte":
                    return Convert.toByte(value);
                case "DateTime":
                case "Date":
                case "date":
                    // A null value fails on toString here and also ends as ConvertException.
                    if (value.toString().equals("now")) {
                        return DateUtils.nowDateTime();
                    } else {
                        return Convert.toDate(value);
                    }
                case "JSONObject":
                    // For example, the string {"a":1} becomes a JSONObject with key a; malformed
                    // text throws JSONException, which the catch converts.
                    JSONObject obj = new JSONObject(Convert.toStringNonNull(value));
                    return obj;
                case "JSONArray":
                    JSONArray arr = new JSONArray(Convert.toStringNonNull(value));
                    return arr;
                case "String":
                case "string":
                    return Convert.toStringNonNull(value);
                default:
                    // This throw is itself caught below and replaced by a new ConvertException.
                    throw new ConvertException();
            }
        } catch (Exception ex) {
            throw new ConvertException();
        }
    }
}
