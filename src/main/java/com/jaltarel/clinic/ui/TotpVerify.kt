package com.jaltarel.clinic.ui

import androidx.compose.runtime.MutableState
import com.jaltarel.clinic.data.ApiClient
import com.jaltarel.clinic.data.SecureStore
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * يتحقق من رمز TOTP ويحفظ الجلسة. يلتقط فشل الشبكة كاستثناء فلا يُترك الزر بلا ردّ.
 */
internal suspend fun totpVerify(
    store: SecureStore,
    onDone: (role: String) -> Unit,
    challengeId: String,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    // runCatching turns a thrown network error into a result, so busy is cleared and a message
    // shown instead of leaving the button stuck. A cancelled caller stops here instead.
    val result = runCatching { ApiClient.verifyTotp(challengeId, code.value) }
    currentCoroutineContext().ensureActive()
    if (result.isFailure) {
        busy.value = false
        error.value = "تعذّر الاتصال بالخادم — تحقق من الإنترنت وحاول مجددًا"
        return
    }
    val r = result.getOrThrow()
    // Cleared before branching, so the success and server-error paths both re-enable input.
    busy.value = false
    if (r.ok) {
        val json = r.json()
        store.saveSession(
            token = json.optString("token"),
            userId = json.optString("userId"),
            role = json.optString("role"),
            facilityId = json.optString("facilityId").ifBlank { null },
        )
        registerPush(store)
        onDone(json.optString("role"))
    } else {
        error.value = r.errorMessage()
    }
}
