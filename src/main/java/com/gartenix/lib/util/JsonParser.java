package com.gartenix.lib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Fills objects from JSON through their setters: key "date_time" goes to setDate_time(...), its
 * value converted to the setter's parameter type (a nested array or object becomes its JSON
 * text for a String). A key without a setter goes to the field of that name; keys matching
 * neither are ignored.
 */
public class JsonParser {

	public static void setJson2Obj(Object target, String json) throws JSONException, IllegalAccessException,
			InvocationTargetException, InstantiationException, ClassNotFoundException {
		fill(target, new JSONObject(json));
	}

	/**
	 * Adds to out one new cls, filled from each object of the array.
	 * 
	 * @throws IllegalArgumentException
	 *             when cls cannot be created or a setter fails
	 */
	public static <T> void setJson2Obj(List<T> out, JSONArray array, Class<T> cls) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			T item = cls.cast(JsonUtil.newInstance(cls));
			try {
				fill(item, array.getJSONObject(i));
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(e.getCause());
			}
			out.add(item);
		}
	}

	private static void fill(Object target, JSONObject json) throws JSONException, IllegalAccessException,
			InvocationTargetException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.length() == 0) {
				continue;
			}
			Method setter = findSetter(target.getClass(), "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
			if (setter != null) {
				Class<?> type = setter.getParameterTypes()[0];
				Object value = JsonUtil.fromJsonValue(json.get(key), setter.getGenericParameterTypes()[0]);
				if (value == null && type.isPrimitive()) {
					continue;
				}
				setter.invoke(target, value);
			} else {
				Field field = JsonUtil.findField(target.getClass(), key);
				if (field == null) {
					continue;
				}
				Object value = JsonUtil.fromJsonValue(json.get(key), field.getGenericType());
				if (value == null && field.getType().isPrimitive()) {
					continue;
				}
				field.setAccessible(true);
				field.set(target, value);
			}
		}
	}

	private static Method findSetter(Class<?> cls, String name) {
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
				return method;
			}
		}
		return null;
	}
}
