/*
 * Wraps the private "app_prefs" SharedPreferences file. getInstance builds a new wrapper on every
 * call, but all of them read the same stored values. Missing keys read as false, null or the given
 * default, and writes use apply, which saves in the background.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context

class SharedPrefManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    companion object {
        fun getInstance(context: Context) = SharedPrefManager(context)
    }

    fun getBooleanByKey(key: String) = prefs.getBoolean(key, false)

    fun setBooleanForKey(value: Boolean, key: String) = prefs.edit().putBoolean(key, value).apply()

    fun getStringByKey(key: String): String? = prefs.getString(key, null)

    fun setStringForKey(value: String, key: String) = prefs.edit().putString(key, value).apply()

    fun getIntegerByKey(key: String, default: Int) = prefs.getInt(key, default)

    fun setIntegerForKey(value: Int, key: String) = prefs.edit().putInt(key, value).apply()
}
