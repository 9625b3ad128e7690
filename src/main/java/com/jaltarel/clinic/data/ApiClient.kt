/*
 * Sends the app's HTTP calls to the clinic API and returns each reply as a Response holding the
 * status code and body text. login, verifyTotp and registerFcmToken only build a JSON body and
 * pass it to request. request opens one HttpURLConnection per call on Dispatchers.IO and adds the
 * bearer token when one is given. The base URL is read anew on every call, so a system property
 * set at runtime applies to the next request.
 */
package com.jaltarel.clinic.data

import com.jaltarel.clinic.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The clinic API over HTTP with JSON. The system property "clinic.api.url" points it at another
 * server than BuildConfig.API_BASE_URL.
 */
object ApiClient {
    class Response(val code: Int, val body: String) {
        /**
         * An HTTP error such as 401 or 404 still returns a Response with ok false; only a
         * connection failure throws out of request.
         */
        val ok: Boolean get() = code in 200..299

        /**
         * org.json throws JSONException when the body is empty or is not an object, and
         * errorMessage catches that.
         */
        fun json(): JSONObject = JSONObject(body)

        // The server's own message where the body carries one.
        fun errorMessage(): String =
            runCatching { json().optString("message") }.getOrNull()?.takeIf { it.isNotBlank() }
                ?: "خطأ من الخادم ($code)"
    }

    /**
     * Paths are appended as-is, so the base must end with a slash: a base ending in /api/ plus
     * auth/login gives /api/auth/login.
     */
    private val baseUrl: String get() = System.getProperty("clinic.api.url") ?: BuildConfig.API_BASE_URL

    suspend fun login(email: String, password: String): Response =
        request("POST", "auth/login", body = JSONObject().put("email", email).put("password", password))

    suspend fun verifyTotp(challengeId: String, code: String): Response =
        request("POST", "auth/totp", body = JSONObject().put("challengeId", challengeId).put("code", code))

    suspend fun registerFcmToken(token: String, fcmToken: String): Response =
        request("POST", "devices", token, JSONObject().put("fcmToken", fcmToken))

    /**
     * A null token sends no Authorization header, and a null body sends no request body.
     */
    suspend fun request(method: String, path: String, token: String? = null, body: JSONObject? = null): Response =
        withContext(Dispatchers.IO) {
            val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                // When either limit passes, a SocketTimeoutException leaves request.
                conn.connectTimeout = 10_000
                conn.readTimeout = 15_000
                conn.setRequestProperty("Accept", "application/json")
                if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // The body must be written before responseCode is read; toByteArray encodes
                    // UTF-8, which matches the declared charset.
                    conn.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val code = conn.responseCode
                // For 400 and above getInputStream throws, so the error stream is read instead; a
                // null stream gives an empty body.
                val stream = if (code < 400) conn.inputStream else conn.errorStream
                Response(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
            } finally {
                conn.disconnect()
            }
        }
}
