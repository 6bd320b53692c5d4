/*
 * Builds objects from org.json data by reflection and copies public fields between objects.
 * parseEntity and fromJson create an instance with the no-arg constructor and fill its public
 * fields whose names start lowercase from JSON keys of the same name. List, map and entity fields
 * recurse through parseEntityList, parseIdMap and parseEntity. parseObject and parseObjectList
 * instead call the class's JSONObject constructor. Failures are logged and give null, a partial
 * list or a partial map rather than an exception.
 */
package utils;

import app.host.Identifiable;

import bind.convert.Convert;
import bind.convert.DateUtils;

import entities.CEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import obj.CArrayList;
import obj.CHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectJsonMapper {
	public static Object copyFields(Object newobject, Object object) {
		return copyFieldsInternal(newobject, object, true);
	}

	private static Object copyFieldsInternal(Object newobject, Object object, boolean isRootMethod) {
		Object clonedObject = null;
		try {
			if(isRootMethod){
				// snapshot of the target, returned if copying fails
				clonedObject = Class.forName(newobject.getClass().getName()).newInstance();
				clonedObject = copyFieldsInternal(clonedObject, newobject, false);
				// A failed snapshot returns newobject untouched, since the copy loop below has not
				// run yet.
				if(clonedObject==null){
					return newobject;
				}
			}
			for (Field field : newobject.getClass().getFields()) {
				field.setAccessible(true);
				// getField finds public fields only, inherited ones included; a target field that
				// the source class lacks throws and stops the copy.
				Field fromField = object.getClass().getField(field.getName());
				Object fromValue = fromField.get(object);
				// Null source values are skipped, so they never clear a value already in the
				// target.
				if (fromValue != null) {
					field.set(newobject, fromValue);
				}
			}
			return newobject;
		} catch (Exception ex) {
			Logger.logClassMessages(ReflectJsonMapper.class, ex.getMessage());
			// A non-root call returns null so the root can detect a failed snapshot; the root
			// returns the snapshot taken before newobject was partly overwritten.
			return isRootMethod?clonedObject:null;
		}
	}

	public static <T> T parseObject(JSONObject jsonObject, Class<T> clss) {
		T object;
		try {
			// Requires a constructor taking a JSONObject, which may be private; any failure,
			// including one thrown inside that constructor, gives null.
			Constructor<T> constructor = clss.getDeclaredConstructor(JSONObject.class);
			constructor.setAccessible(true);
			object = constructor.newInstance(jsonObject);
		} catch (Exception e) {
			object = null;
		}
		return object;
	}

	public static <T> CArrayList<T> parseObjectList(JSONArray jsonArray, Class<T> clss) {
		if (clss == null) {
			return null;
		}
		CArrayList<T> array = new CArrayList<>();
		try {
			Constructor<T> constructor = clss.getDeclaredConstructor(JSONObject.class);
			constructor.setAccessible(true);
			// An exception stops the loop and returns the items parsed so far; optJSONObject
			// passes null for elements that are not objects.
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				T object = constructor.newInstance(jsonObject);
				array.add(object);
			}
		} catch (Exception e) {
			Logger.printException(ReflectJsonMapper.class, e);
		}
		return array;
	}

	public static <T> T parseEntity(JSONObject jsonObject, Class<T> clss) {
		// Unchecked cast; fromJson returns null on failure, so the result may be null.
		T object = (T) fromJson(clss.getName(), jsonObject);
		return object;
	}

	public static <T> CHashMap<String, T> parseIdMap(JSONArray jsonArray, Class<T> clss) {
		CHashMap<String, T> map = new CHashMap<String, T>(jsonArray.length());
		// Classes that are not Identifiable get an empty map without reading the array.
		if (!Identifiable.class.isAssignableFrom(clss)) {
			return map;
		}
		try {
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				T object = parseEntity(jsonObject, clss);
				// If parsing gave null, getId throws, and the loop ends with the entries made so
				// far.
				Identifiable identifiable = (Identifiable) object;
				map.put(identifiable.getId(), object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}

	public static <T> CArrayList<T> parseListFromString(String orgString, Class<T> clss) {
		return parseListOrDefault(null, clss, orgString);
	}

	public static <T> CArrayList<T> parseListOrDefault(CArrayList<T> inputArray, Class<T> clss, String orgString) {
		// A non-null inputArray is returned as is, and orgString is never parsed.
		if (inputArray != null) {
			return inputArray;
		}
		CArrayList<T> array = new CArrayList<T>();
		try {
			JSONArray jsonArray = new JSONArray(orgString);
			array = parseEntityList(jsonArray, clss);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	public static <T> CArrayList<T> parseEntityList(JSONArray jsonArray, Class<T> clss) {
		CArrayList<T> array = new CArrayList<T>();
		try {
			// A non-object element makes getJSONObject throw and ends the list early, while
			// entities that failed to parse are added as null.
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				T object = parseEntity(jsonObject, clss);
				array.add(object);
			}
		} catch (Exception ex) {
			Logger.printException(ReflectJsonMapper.class, ex);
		}
		return array;
	}

	public static Object fromJson(String clsName, JSONObject jsonmap) {
		try {
			// getFields lists public fields only, inherited ones included.
			Object obj = Class.forName(clsName).newInstance();
			for (Field field : obj.getClass().getFields()) {
				field.setAccessible(true);
				String propertyName = field.getName();
				// Fields whose name does not start with a lowercase letter, such as "TAG", are
				// never filled.
				if (!Character.isLowerCase(propertyName.toCharArray()[0])) {
					continue;
				}
				if (jsonmap.has(propertyName)) {
					Class<?> type = field.getType();
					Object result=null;
					// Matching on the lowercased simple name lets one case serve both forms, so
					// boolean and Boolean both land on "boolean".
					switch (type.getSimpleName().toLowerCase()) {
						case "uuid":
							// A malformed UUID, like a non-numeric byte below, throws to the outer
							// catch, so the whole object comes back null.
							result = UUID.fromString(jsonmap.optString(propertyName));
							break;
						case "date":
							// The key is read as an epoch timestamp; a missing or non-numeric
							// value gives 0.
							result = DateUtils.toDateFromTimestamp(jsonmap.optLong(propertyName));
							break;
						case "string":
							result = jsonmap.optString(propertyName);
							break;
						case "integer":
						case "int":
							result = jsonmap.optInt(propertyName);
							break;
						case "long":
							result = jsonmap.optLong(propertyName);
							break;
						case "boolean":
							result = jsonmap.optBoolean(propertyName);
							break;
						case "jsonarray":
							result = jsonmap.optJSONArray(propertyName);
							break;
						case "byte":
							result = Byte.parseByte(jsonmap.optString(propertyName));
							break;
						case "float":
							result = Convert.toFloat(jsonmap.getString(propertyName));
							break;
						case "double":
							result = jsonmap.optDouble(propertyName);
							break;
						// Other types are handled in their own try, so a failure here only leaves
						// this field unset.
						default:
							try {
								if (!jsonmap.isNull(propertyName)) {
									if (List.class.isAssignableFrom(type)) {
										Class<?> subtype = String.class;
										// The element class is the text after "<" minus its last
										// character, so "java.util.List<java.lang.String>" gives
										// "java.lang.String".
										String typeName = field.getGenericType().toString().split("<")[1];
										Class<?> clazz = Class.forName(typeName.substring(0, typeName.length()-1));
										if (subtype.isAssignableFrom(clazz)) {
											List<String> list = new ArrayList<>();
											result = list;
											for (int i = 0; i < jsonmap.getJSONArray(propertyName).length(); i++) {
												// Each element is cast to String, so a non-string
												// element throws, the error is logged and the field
												// stays unset.
												list.add((String) jsonmap.getJSONArray(propertyName).get(i));
											}
										}else {
											result = parseEntityList(jsonmap.getJSONArray(propertyName), clazz);
										}
									} else if (Map.class.isAssignableFrom(type)) {
										// The value class is the text after the comma minus the
										// closing ">"; values are read as an id map, so a class
										// that is not Identifiable gives an empty map.
										String typeName = field.getGenericType().toString().split(",")[1].trim();
										Class<?> clazz = Class.forName(typeName.substring(0, typeName.length()-1));
										result = parseIdMap(jsonmap.getJSONArray(propertyName), clazz);
									} else if (CEntity.class.isAssignableFrom(type)) {
										result = parseEntity(jsonmap.getJSONObject(propertyName), field.getType());
									} else {
										// Fields of any other type keep their default value.
										continue;
									}
									field.set(obj, result);
								}
							} catch (Exception ex) {
								Logger.printException(ReflectJsonMapper.class, ex);
							}
							// Skips the shared set below, since this branch has already set the
							// field or left it alone.
							continue;
					}
					// Reflection unboxes the result for primitive fields, so an int field takes
					// the Integer from optInt.
					field.set(obj, result);
				}
			}
			return obj;
		} catch (Exception e) {
			Logger.printException(ReflectJsonMapper.class, e);
		}
		// Reached when the instance cannot be created or a typed conversion above throws.
		return null;
	}
}
