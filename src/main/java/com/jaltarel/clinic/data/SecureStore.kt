/*
 * Keeps the signed-in session as strings in a private SharedPreferences file named "session".
 * saveSession writes all four fields in one edit, and clear removes every entry, after which
 * token, role and facilityId return null.
 */
package com.jaltarel.clinic.data

import android.content.Context

/**
 * The saved session, in the app's private preferences.
 */
class SecureStore(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString("token", null)

    fun role(): String? = prefs.getString("role", null)

    fun facilityId(): String? = prefs.getString("facilityId", null)

    fun saveSession(token: String, userId: String, role: String, facilityId: String?) {
        prefs.edit()
            .putString("token", token)
            .putString("userId", userId)
            .putString("role", role)
            .putString("facilityId", facilityId)
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
