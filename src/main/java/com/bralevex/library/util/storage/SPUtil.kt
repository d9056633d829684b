/*
 * Reads and writes one private preferences file through the application context, storing objects
 * as Gson JSON strings. Every write uses apply, so it returns before the value reaches disk.
 */
package com.bralevex.library.util.storage

import android.content.Context
import android.content.SharedPreferences
import com.bralevex.library.baselibrary.base.BaseApplication
import com.google.gson.Gson

/**
 * The app's key-value store; objects are kept as JSON.
 */
object SPUtil {
    private val gson = Gson()

    private val sp: SharedPreferences
        get() = BaseApplication.getAppContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, null)

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /**
     * Missing keys read as 0.
     */
    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /** Null when nothing is stored under the key or the stored text does not parse. */
    fun <T> getObject(key: String, clazz: Class<T>): T? = try {
        // Any exception here, not only a parse error, yields null.
        sp.getString(key, null)?.let { gson.fromJson(it, clazz) }
    } catch (e: Exception) {
        null
    }

    /**
     * Gson serializes the value by its runtime class, so getObject must be given a compatible
     * class.
     */
    fun saveObject(key: String, value: Any) = sp.edit().putString(key, gson.toJson(value)).apply()
}
