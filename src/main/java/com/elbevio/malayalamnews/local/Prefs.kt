/*
 * Wraps one private SharedPreferences file that holds the last latitude and longitude as strings.
 */
package com.elbevio.malayalamnews.local

import android.content.Context

/**
 * The last location fix, as text; "-1" while none was saved.
 */
class Prefs private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("malayalam", Context.MODE_PRIVATE)

    var lat: String
        get() = prefs.getString("lat", "-1")!!
        set(value) = prefs.edit().putString("lat", value).apply()

    var lng: String
        get() = prefs.getString("lng", "-1")!!
        set(value) = prefs.edit().putString("lng", value).apply()

    companion object {
        // Each call builds a new wrapper, but every wrapper reads and writes the same named file.
        fun getInstance(context: Context) = Prefs(context)
    }
}
