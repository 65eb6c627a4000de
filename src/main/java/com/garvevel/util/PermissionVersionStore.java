/*
 * Saves a permission version number in the "SharedPreferencesUtil" preferences file and tells
 * whether a later version is greater than it.
 */
package com.garvevel.util;

import android.content.Context;

/**
 * SharedPreferences 存储权限版本相关方法。
 */
public class PermissionVersionStore {
    public static void saveVersion(Context context, long version) {
        context.getSharedPreferences("SharedPreferencesUtil", Context.MODE_PRIVATE)
                .edit().putLong("permission_version", version).apply();
    }

    public static boolean isNewerVersion(final Context context, long latestVersion) {
        long originVersion = context
                .getSharedPreferences("SharedPreferencesUtil", Context.MODE_PRIVATE)
                .getLong("permission_version", 0L);
        // With nothing saved, the stored value reads as 0, so any positive latest version counts
        // as newer. An equal version does not count as newer.
        return latestVersion > originVersion;
    }
}
