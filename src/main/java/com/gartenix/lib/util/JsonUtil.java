/*
 * Converts between objects and JSON by reflection in both directions. convertToJson hands the
 * object to toJsonValue, which recurses into collections, arrays, maps and the declared fields of
 * each class up the superclass chain. convertToObj and convertToObjList hand each parsed value to
 * fromJsonValue, which picks a conversion from the raw class of the target Type. For a plain class
 * it creates an instance with newInstance and fills it with fillFields, which calls fromJsonValue
 * again for each field. findField, fromJsonValue and newInstance are package-visible, and
 * JsonParser uses them to match keys and convert values the same way.
 */
package com.gartenix.lib.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Object <-> JSON text by reflection: each JSON key maps to the field of the same name (in the
 * class or its superclasses; static and transient fields are skipped). Nested objects, lists,
 * arrays and maps are followed. Values are converted to the field's type ("12" fills an int, a
 * number or nested JSON fills a String with its text); keys without a field, and values that
 * cannot be converted, are left out.
 */
public class JsonUtil {

	private static final String TAG = "JsonUtil";

	/**
	 * The object as JSON text; null fields are left out. A null object gives "null".
	 */
	public static String convertToJson(Object obj) {
		try {
			// String.valueOf gives a JSONObject's or JSONArray's text and turns JSONObject.NULL
			// into "null"; a top-level String, number or boolean comes back as its plain text, so
			// "abc" yields abc without quotes.
			return String.valueOf(toJsonValue(obj));
		} catch (JSONException e) {
			// JSONObject.put refuses non-finite numbers, so a NaN or infinite double field ends up
			// here as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A new T filled from the JSON object text, or null when the text is empty, "null" or not a
	 * JSON object.
	 */
	public static <T> T convertToObj(String json, Class<T> cls) {
		// TextUtils.isEmpty also covers a null argument, and the trim makes " null " count as null
		// too.
		if (TextUtils.isEmpty(json) || "null".equals(json.trim())) {
			return null;
		}
		try {
			// The JSONObject constructor throws when the text is an array or a bare value. A class
			// without a usable no-argument constructor makes newInstance throw
			// IllegalArgumentException, which is not caught here.
			return cls.cast(fromJsonValue(new JSONObject(json), cls));
		} catch (JSONException e) {
			Log.w(TAG, "not a JSON object: " + json, e);
			return null;
		}
	}

	/**
	 * A list of new T, one for each element of the JSON array text; empty when the text is
	 * empty, "null" or not a JSON array.
	 */
	public static <T> List<T> convertToObjList(String json, Class<T> cls) {
		// On a parse error the list is still returned; elements converted before a nested value
		// failed to parse stay in it.
		List<T> list = new ArrayList<T>();
		if (TextUtils.isEmpty(json) || "null".equals(json.trim())) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// A JSON null, or an element that cannot be converted to cls, is added as a null
				// entry, so positions match the array.
				list.add(cls.cast(fromJsonValue(array.get(i), cls)));
			}
		} catch (JSONException e) {
			Log.w(TAG, "not a JSON array: " + json, e);
		}
		return list;
	}

	// ---- object to JSON

	private static Object toJsonValue(Object obj) throws JSONException {
		if (obj == null) {
			// Returning NULL rather than skipping keeps array slots in place: a list [a, null]
			// becomes a two-element JSON array.
			return JSONObject.NULL;
		}
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean
				|| obj instanceof JSONObject || obj instanceof JSONArray) {
			return obj;
		}
		if (obj instanceof Character || obj instanceof Enum) {
			// Enums are written with toString; reading back goes through Enum.valueOf, which
			// matches only the constant's name.
			return obj.toString();
		}
		if (obj instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) obj) {
				// Null elements become JSON null here, unlike map values and fields, which are
				// left out when null.
				array.put(toJsonValue(item));
			}
			return array;
		}
		if (obj.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(obj); i++) {
				array.put(toJsonValue(Array.get(obj, i)));
			}
			return array;
		}
		// Keys are written with String.valueOf, so a null key becomes "null" and two keys with the
		// same text keep only the later entry.
		if (obj instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				if (entry.getValue() != null) {
					json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
				}
			}
			return json;
		}
		JSONObject json = new JSONObject();
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Subclass fields are visited first, so the has check lets a subclass field hide a
				// superclass field of the same name. A hidden field is still written when the
				// subclass field is null, because a null value is never put.
				if (!isMapped(field) || json.has(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				try {
					Object value = field.get(obj);
					if (value != null) {
						json.put(field.getName(), toJsonValue(value));
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return json;
	}

	// ---- JSON to object

	/**
	 * Fills the object's fields from the JSON object's keys.
	 */
	static void fillFields(Object target, JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field = findField(target.getClass(), key);
			if (field == null) {
				continue;
			}
			// The generic type is passed so that a List<Item> field gets Item elements, not raw
			// JSON objects.
			Object value = fromJsonValue(json.get(key), field.getGenericType());
			// A primitive field keeps its current value when the JSON value is null or cannot be
			// converted, since it cannot hold null.
			if (value == null && field.getType().isPrimitive()) {
				continue;
			}
			field.setAccessible(true);
			try {
				field.set(target, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static Field findField(Class<?> cls, String name) {
		// The search runs from the class upward, so the nearest declaration of the name wins,
		// matching the write order in toJsonValue.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name) && isMapped(field)) {
					return field;
				}
			}
		}
		return null;
	}

	private static boolean isMapped(Field field) {
		int mod = field.getModifiers();
		// Synthetic fields, such as an inner class's reference to its outer instance, are excluded
		// along with static and transient ones.
		return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic();
	}

	/**
	 * The JSON value as the given type, or null when it is null or cannot be converted.
	 */
	static Object fromJsonValue(Object value, Type type) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		Class<?> raw = rawClass(type);
		// rawClass maps type variables and wildcards to Object, so those targets receive the JSON
		// value unchanged.
		if (raw == Object.class) {
			return value;
		}
		// Any value becomes text: 12 gives "12", and a nested object gives its JSON text.
		if (raw == String.class) {
			return value.toString();
		}
		if (raw == CharSequence.class) {
			return value.toString();
		}
		if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class
				|| raw == Character.class) {
			return toSimple(value, raw);
		}
		if (raw.isEnum()) {
			return toEnum(value.toString(), raw);
		}
		// A structured target may arrive as JSON text; only text starting with { or [ is parsed,
		// and any other string yields null. A malformed text makes nextValue throw JSONException
		// to the caller.
		if (value instanceof String && !(raw == JSONObject.class || raw == JSONArray.class)) {
			// nested JSON sent as text
			String text = ((String) value).trim();
			if (!(text.startsWith("{") || text.startsWith("["))) {
				return null;
			}
			value = new JSONTokener(text).nextValue();
		}
		if (raw == JSONObject.class) {
			return value instanceof JSONObject ? value : value instanceof String ? new JSONObject((String) value) : null;
		}
		if (raw == JSONArray.class) {
			return value instanceof JSONArray ? value : value instanceof String ? new JSONArray((String) value) : null;
		}
		// The array keeps the JSON length; an element that cannot be converted leaves the default
		// in its slot, so [1,"x",3] read as int[] gives [1,0,3].
		if (raw.isArray()) {
			if (!(value instanceof JSONArray)) {
				return null;
			}
			JSONArray array = (JSONArray) value;
			Object result = Array.newInstance(raw.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Object item = fromJsonValue(array.get(i), raw.getComponentType());
				if (item != null) {
					Array.set(result, i, item);
				}
			}
			return result;
		}
		// Interfaces and abstract types get a LinkedHashSet for Set kinds and an ArrayList
		// otherwise. Unlike arrays, elements that cannot be converted are added as null.
		if (Collection.class.isAssignableFrom(raw)) {
			if (!(value instanceof JSONArray)) {
				return null;
			}
			JSONArray array = (JSONArray) value;
			Type itemType = typeArgument(type, 0);
			@SuppressWarnings("unchecked")
			Collection<Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
					? (Set.class.isAssignableFrom(raw) ? (Collection<Object>) new LinkedHashSet<Object>()
							: new ArrayList<Object>())
					: (Collection<Object>) newInstance(raw);
			for (int i = 0; i < array.length(); i++) {
				result.add(fromJsonValue(array.get(i), itemType));
			}
			return result;
		}
		// The result is a LinkedHashMap with String keys whatever map type is declared; values
		// take the second type argument, or Object when the type is raw.
		if (Map.class.isAssignableFrom(raw)) {
			if (!(value instanceof JSONObject)) {
				return null;
			}
			JSONObject json = (JSONObject) value;
			Type valueType = typeArgument(type, 1);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, fromJsonValue(json.get(key), valueType));
			}
			return result;
		}
		if (!(value instanceof JSONObject)) {
			return null;
		}
		Object obj = newInstance(raw);
		fillFields(obj, (JSONObject) value);
		return obj;
	}

	/**
	 * Boolean targets accept booleans, numbers (non-zero is true) and the texts true/false (any
	 * case) or 1/0; anything else gives null.
	 */
	private static Object toSimple(Object value, Class<?> raw) {
		if (raw == boolean.class || raw == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			if (value instanceof Number) {
				return ((Number) value).doubleValue() != 0;
			}
			String text = value.toString().trim();
			if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
				return Boolean.TRUE;
			}
			if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
				return Boolean.FALSE;
			}
			return null;
		}
		if (raw == char.class || raw == Character.class) {
			String text = value.toString();
			// Only a one-character text converts: "a" gives 'a', the number 5 gives '5', and "ab"
			// gives null.
			return text.length() == 1 ? Character.valueOf(text.charAt(0)) : null;
		}
		Number number;
		if (value instanceof Number) {
			number = (Number) value;
		} else if (value instanceof Boolean) {
			number = ((Boolean) value) ? 1 : 0;
		} else {
			String text = value.toString().trim();
			try {
				number = Long.valueOf(text);
			} catch (NumberFormatException e) {
				try {
					number = Double.valueOf(text);
				} catch (NumberFormatException e2) {
					return null;
				}
			}
		}
		// Narrowing follows Number's conversions, which truncate and wrap: 8.4 read as int gives
		// 8, and 300 read as byte gives 44.
		if (raw == int.class || raw == Integer.class) {
			return number.intValue();
		}
		if (raw == long.class || raw == Long.class) {
			return number.longValue();
		}
		if (raw == double.class || raw == Double.class) {
			return number.doubleValue();
		}
		if (raw == float.class || raw == Float.class) {
			return number.floatValue();
		}
		if (raw == short.class || raw == Short.class) {
			return number.shortValue();
		}
		if (raw == byte.class || raw == Byte.class) {
			return number.byteValue();
		}
		// Reached only for Number subclasses other than the six boxed kinds; the parsed Long,
		// Double or original number is returned unchanged.
		return number;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object toEnum(String name, Class<?> raw) {
		try {
			return Enum.valueOf((Class) raw, name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A generic array type, a type variable or a wildcard falls back to Object, which
	 * fromJsonValue passes through unconverted.
	 */
	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		return Object.class;
	}

	/**
	 * A raw type or an index beyond the declared arguments gives Object, so the elements or values
	 * stay as JSON values.
	 */
	private static Type typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (index < args.length) {
				return args[index];
			}
		}
		return Object.class;
	}

	/**
	 * The no-argument constructor is used even when private. A class without one, such as a
	 * non-static inner class, an abstract class or a constructor that throws, gives
	 * IllegalArgumentException naming the class.
	 */
	static Object newInstance(Class<?> cls) {
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + cls.getName(), e);
		}
	}
}
