/*
 * Null-tolerant lookups on org.json objects that return "" or null instead of throwing when an
 * entry is missing or JSON null.
 */
package com.dalterio.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 取值
 */
public class JsonHelper {

    // 取字符串，obj 为空、键不存在或值为 null 时返回 ""
    public static String getString(JSONObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
            return "";
        }
        // optString turns a non-string value into text, so the number 5 becomes "5".
        return obj.optString(key, "");
    }

    // 取对象，键不存在或不是对象时返回 null
    public static JSONObject getJsonObject(JSONObject obj, String key) throws JSONException {
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
            return null;
        }
        Object v = obj.get(key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        // A string holding JSON text is parsed into an object. Unparsable text and other types,
        // such as arrays or numbers, give null.
        if (v instanceof String) {
            try {
                return new JSONObject((String) v);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
