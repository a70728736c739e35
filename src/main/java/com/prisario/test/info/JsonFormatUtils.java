package com.prisario.test.info;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * String lists to and from JSON arrays.
 */
public class JsonFormatUtils {
    public static JSONArray toJsonArray(List<String> list) {
        return new JSONArray(list);
    }

    public static List<String> fromJsonArray(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
