package com.privotix.travel.http.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds objects from JSON by a map of keys to field names.
 */
public class JsonUtil {

	/**
	 * Reads json, an object or an array of objects (or, when rootKey is given, the value under that
	 * key), into objects of the class: each pair of keyFields names a JSON key and the field that
	 * gets its value. A key that is absent leaves its field as it is.
	 */
	public static <T> List<T> getArray(Class<T> type, String json, String rootKey, String[][] keyFields)
			throws Exception {
		Object value = new JSONTokener(json).nextValue();
		if (rootKey != null) {
			value = ((JSONObject) value).get(rootKey);
		}
		JSONArray array;
		if (value instanceof JSONArray) {
			array = (JSONArray) value;
		} else {
			array = new JSONArray();
			array.put(value);
		}
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			T item = type.newInstance();
			for (String[] keyField : keyFields) {
				if (object.has(keyField[0])) {
					Field field = type.getDeclaredField(keyField[1]);
					field.setAccessible(true);
					if (field.getType() == int.class) {
						field.setInt(item, object.getInt(keyField[0]));
					} else {
						field.set(item, object.getString(keyField[0]));
					}
				}
			}
			list.add(item);
		}
		return list;
	}

}
