package com.elvivio.boluojie.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reading of the server's flat JSON answers ({"ret":0,"msg":"",...}).
 */
public class JsonUtils {

    /**
     * Parses a JSON object; null when the text is empty or not a JSON object.
     */
    public static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The value under key as text: a nested object or array as its JSON text (ready for Gson),
     * a number or boolean as its string form. "" when the object or key is missing or null.
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        Object value = json.opt(key);
        return value == null ? "" : value.toString();
    }

    /**
     * The value under key as an int (a numeric string is converted); 0 when missing or not a
     * number.
     */
    public static int getInt(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optInt(key, 0);
    }
}
