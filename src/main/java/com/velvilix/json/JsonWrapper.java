/*
 * Wraps an org.json object or array so callers can read and extend JSON without checked
 * exceptions. Each accessor casts the held value to the type it expects, so object methods
 * (getArray, getInt, getString) and array methods (add, size, get) must only be called on a
 * wrapper of that kind. Wrappers returned by getArray and get share the underlying JSON, so
 * changes made through them show up in the parent's toString.
 */
package com.velvilix.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包装一个JSONObject或JSONArray；toString()得到JSON文本，可以借此放进Intent，再用parse()取回
 */
public final class JsonWrapper
{
    private final Object json;

    JsonWrapper(Object json)
    {
        this.json = json;
    }

    /**
     * 解析一个JSON对象的文本；不是JSON对象时返回null
     */
    public static JsonWrapper parse(String text)
    {
        try
        {
            // Any exception from the parser turns into null, so callers must null-check; a
            // top-level JSON array also gives null.
            return new JsonWrapper(new JSONObject(text));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * 取对象中的数组；没有时放入一个空数组，这样add()总能追加到这个对象上
     */
    public JsonWrapper getArray(String key)
    {
        JSONObject object = (JSONObject) json;
        // optJSONArray also gives null when the key holds a non-array value, and the put below
        // then replaces that value with the empty array.
        JSONArray array = object.optJSONArray(key);
        if (array == null)
        {
            array = new JSONArray();
            try
            {
                object.put(key, array);
            }
            catch (JSONException e)
            {
            }
        }
        return new JsonWrapper(array);
    }

    /**
     * 把另一个数组的元素追加到本数组后面，返回本数组
     */
    public JsonWrapper add(JsonWrapper other)
    {
        JSONArray array = (JSONArray) json;
        JSONArray delta = (JSONArray) other.json;
        // Elements are copied by reference, so nested objects end up shared between both arrays.
        for (int i = 0; i < delta.length(); i++)
        {
            array.put(delta.opt(i));
        }
        return this;
    }

    public int getInt(String key, int def)
    {
        // optInt also converts numeric strings; a missing or non-numeric value yields def.
        return ((JSONObject) json).optInt(key, def);
    }

    /**
     * 数字等也转成文本
     */
    public String getString(String key, String def)
    {
        return ((JSONObject) json).optString(key, def);
    }

    public int size()
    {
        return ((JSONArray) json).length();
    }

    public JsonWrapper get(int index)
    {
        // opt gives null for an out-of-range index, so the returned wrapper then holds null.
        return new JsonWrapper(((JSONArray) json).opt(index));
    }

    @Override
    public String toString()
    {
        return json.toString();
    }
}
