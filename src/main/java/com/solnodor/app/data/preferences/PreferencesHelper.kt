/*
 * Opens one private SharedPreferences file under a fixed name and adds typed helpers on top of it.
 * The `edit` extension gathers changes in a single editor and commits them with apply(). `put` and
 * `get` choose the matching typed setter or getter from the reified type argument. They support
 * Boolean, Float, Int, Long and String, and throw IllegalArgumentException for any other type.
 */
package com.solnodor.app.data.preferences

import android.content.Context
import android.content.SharedPreferences

object PreferencesHelper {

    const val NAME = "ArrePreferences"

    /**
     * Every caller gets the same file, whatever Context it passes, because the name is constant.
     */
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

}

/**
 * apply() updates memory at once and writes to disk in the background, so reads right after the
 * edit see the new values.
 */
inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
    edit().apply {
        operation(this)
    }.apply()
}

/**
 * Each call opens and applies its own editor, so two puts are never committed together.
 */
private inline fun <reified T: Any> SharedPreferences.put(key: String, value: T) {
    when(T::class) {
        Boolean::class -> edit { it.putBoolean(key, value as Boolean) }
        Float::class -> edit { it.putFloat(key, value as Float) }
        Int::class -> edit { it.putInt(key, value as Int) }
        Long::class -> edit { it.putLong(key, value as Long) }
        String::class -> edit { it.putString(key, value as String) }
        else -> throw IllegalArgumentException("Unhandled class type.")
    }
}

private inline fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T): T {
    val value = when(T::class) {
        Boolean::class -> getBoolean(key, defaultValue as Boolean)
        Float::class -> getFloat(key, defaultValue as Float)
        Int::class -> getInt(key, defaultValue as Int)
        Long::class -> getLong(key, defaultValue as Long)
        String::class -> getString(key, defaultValue as String)
        else -> throw IllegalArgumentException("Unhandled class type.")
    }

    // For example, get("k", 0) resolves T to Int, calls getInt and returns an Int.
    return value as T
}
