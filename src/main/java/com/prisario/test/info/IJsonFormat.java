package com.prisario.test.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that is written to and read back from a JSON object.
 */
public interface IJsonFormat {
    JSONObject toJsonObject() throws JSONException;

    void parseJsonObject(JSONObject jsonObject) throws JSONException;
}
