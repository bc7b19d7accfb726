/*
 * A JSONObject whose put methods and getJSONObject catch JSONException, print it and carry on, so
 * callers need no try blocks. put returns this object unchanged when a value is rejected,
 * getJSONObject returns null for a missing or non-object key, and convert copies a plain
 * JSONObject through its string form.
 */
package com.evvivio.android.AppSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class HJSONObject extends JSONObject {
    public HJSONObject() {
    }

    public HJSONObject(String content) throws JSONException {
        super(content);
    }

    /**
     * Returns null when the string fails to parse, so callers must handle null.
     */
    public static HJSONObject convert(JSONObject jsonObject) {
        HJSONObject hjsonObject = null;
        try {
            hjsonObject = new HJSONObject(jsonObject.toString());
        } catch (JSONException e) {}
        return hjsonObject;
    }

    @Override
    public JSONObject put(String name, boolean value) {
        JSONObject result = this;
        try {
            result = super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * JSONObject rejects NaN and infinite doubles, so put("x", Double.NaN) leaves the object
     * unchanged and returns it.
     */
    @Override
    public JSONObject put(String name, double value) {
        JSONObject result = this;
        try {
            result = super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject put(String name, int value) {
        JSONObject result = this;
        try {
            result = super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject put(String name, long value) {
        JSONObject result = this;
        try {
            result = super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject put(String name, Object value) {
        JSONObject result = this;
        try {
            result = super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject putOpt(String name, Object value) {
        JSONObject result = this;
        try {
            result = super.putOpt(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null instead of throwing, for example for a missing key or a key holding a string.
     */
    @Override
    public JSONObject getJSONObject(String name) {
        JSONObject result = null;
        try {
            result = super.getJSONObject(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
