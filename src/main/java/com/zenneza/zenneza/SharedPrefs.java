/*
 * Static helpers over one private preferences file named by prefName; a missing long reads as 0.
 * The SharedPreferences instance is built from the first Context passed in and cached in a static
 * field, so every later call reuses it whatever context it is given.
 */
package com.zenneza.zenneza;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefs {

    private static String prefName = "pre_default";
    private static SharedPreferences prefs;


    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        // commit writes synchronously; unlike in putLong, its success flag is dropped.
        editor.commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }
}
