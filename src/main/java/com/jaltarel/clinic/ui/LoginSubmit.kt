/*
 * Runs the login call and maps its outcome: a failure becomes error text, a TOTP challenge goes to
 * onDone, and a token leads to a saved session and push registration.
 */
package com.jaltarel.clinic.ui

import androidx.compose.runtime.MutableState
import com.jaltarel.clinic.data.ApiClient
import com.jaltarel.clinic.data.SecureStore
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

private suspend fun submitLogin(
    email: MutableState<String>,
    password: MutableState<String>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    store: SecureStore,
    onDone: (String, String?) -> Unit,
) {
    // Any exception but a cancellation becomes a connection error; only the email is trimmed.
    val r = runCatching { ApiClient.login(email.value.trim(), password.value) }.getOrElse {
        // Rethrows on cancellation, leaving busy and error as they were.
        currentCoroutineContext().ensureActive()
        busy.value = false
        error.value = "تعذّر الاتصال بالخادم — تحقق من الإنترنت وحاول مجددًا"
        return
    }
    busy.value = false
    if (!r.ok) {
        error.value = r.errorMessage()
        return
    }
    val o = r.json()
    // On the challenge path, onDone gets an empty role and the challengeId, and no session is
    // saved.
    if (o.optBoolean("requiresTotp")) {
        onDone("", o.optString("challengeId"))
        return
    }
    val token = o.optString("token")
    if (token.isBlank()) {
        error.value = "استجابة غير متوقعة من الخادم"
        return
    }
    // Runs before registerPush and onDone; a blank facilityId is stored as null.
    store.saveSession(token, o.optString("userId"), o.optString("role"), o.optString("facilityId").ifBlank { null })
    registerPush(store)
    onDone(o.optString("role"), null)
}
