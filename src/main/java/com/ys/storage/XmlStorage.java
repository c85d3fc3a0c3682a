/*
 * Wraps one private SharedPreferences file, named by the caller, with int and string setters that
 * write synchronously and getters that return the default for a missing key.
 */
package com.ys.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** 以SharedPreferences(xml文件)保存的键值 */
public class XmlStorage {
    private SharedPreferences sp;

    public XmlStorage(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setValue(String key, int value) {
        // commit writes the change to disk before this method returns.
        sp.edit().putInt(key, value).commit();
    }

    public void setValue(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public int getIValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public String getSValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
