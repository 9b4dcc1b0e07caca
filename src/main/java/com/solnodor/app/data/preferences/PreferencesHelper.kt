package com.solnodor.app.data.preferences

import android.content.Context
import android.content.SharedPreferences

object PreferencesHelper {

    const val NAME = "ArrePreferences"

    fun getPreferences(context: Context): SharedPreferences {
        // Every caller shares this one private file, so keys must be unique across the app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

}
