// Stand-in for the clinic API, which can't be had here: a small HTTP server on this machine that
// reads its accounts, records and facilities from stubs/clinic-data.json. It checks passwords,
// verifies TOTP codes (RFC 6238), issues session tokens, keeps registered device tokens and
// serves each patient only their own records. Errors carry {"message": ...}.
package clinicapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private val RECORD_KINDS = setOf("appointments", "invoices", "lab-results", "prescriptions")

class StandInServer(
    port: Int,
    dataFile: File = File("stubs/clinic-data.json"),
    private val sessionMillis: Long = 12 * 3_600_000L,
) {
    private val data = JSONObject(dataFile.readText())
    private val accounts = data.getJSONArray("accounts").let { a -> List(a.length()) { a.getJSONObject(it) } }
    private val sessions = HashMap<String, Pair<JSONObject, Long>>()
    private val challenges = HashMap<String, Pair<JSONObject, Long>>()
    private val devices = HashMap<String, MutableSet<String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        server.createContext("/api/") { synchronized(this) { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun deviceTokens(email: String): Set<String> = devices[account(email).getString("id")].orEmpty().toSet()

    @Synchronized
    fun addRecord(email: String, kind: String, record: JSONObject) {
        val records = account(email).getJSONObject("records")
        (records.optJSONArray(kind) ?: JSONArray().also { records.put(kind, it) }).put(record)
    }

    private fun account(email: String) = accounts.first { it.getString("email") == email }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/")
        val post = ex.requestMethod == "POST"
        val body = ex.requestBody.readBytes().decodeToString().ifBlank { "{}" }.let(::JSONObject)
        val (code, answer) = when {
            post && path == "auth/login" -> login(body)
            post && path == "auth/totp" -> verifyTotp(body)
            else -> {
                val account = session(ex.requestHeaders.getFirst("Authorization"))
                val kind = path.removePrefix("portal/")
                when {
                    account == null -> 401 to message("انتهت الجلسة — سجّل الدخول مجددًا")
                    post && path == "devices" -> {
                        devices.getOrPut(account.getString("id")) { mutableSetOf() }.add(body.getString("fcmToken"))
                        200 to JSONObject().put("ok", true)
                    }
                    !post && path == "portal/facilities" -> 200 to data.getJSONArray("facilities")
                    !post && kind in RECORD_KINDS ->
                        200 to (account.getJSONObject("records").optJSONArray(kind) ?: JSONArray())
                    else -> 404 to message("لا يوجد هذا المسار")
                }
            }
        }
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun login(body: JSONObject): Pair<Int, JSONObject> {
        val account = accounts.firstOrNull { it.getString("email") == body.optString("email") }
        if (account == null || account.getString("password") != body.optString("password")) {
            return 401 to message("البريد الإلكتروني أو كلمة المرور غير صحيحة")
        }
        if (account.has("totpSecret")) {
            val challengeId = UUID.randomUUID().toString()
            challenges[challengeId] = account to System.currentTimeMillis() + 5 * 60_000
            return 200 to JSONObject().put("requiresTotp", true).put("challengeId", challengeId)
        }
        return 200 to newSession(account)
    }

    private fun verifyTotp(body: JSONObject): Pair<Int, JSONObject> {
        val (account, until) = challenges[body.optString("challengeId")]
            ?: return 401 to message("انتهت مهلة التحقق — سجّل الدخول مجددًا")
        val now = System.currentTimeMillis()
        if (now > until) return 401 to message("انتهت مهلة التحقق — سجّل الدخول مجددًا")
        // One 30 s step either side allows for clock drift.
        val valid = (-1..1).map { totp(account.getString("totpSecret"), now + it * 30_000L) }
        if (body.optString("code") !in valid) return 401 to message("رمز التحقق غير صحيح")
        challenges.remove(body.optString("challengeId"))
        return 200 to newSession(account)
    }

    private fun newSession(account: JSONObject): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = account to System.currentTimeMillis() + sessionMillis
        return JSONObject().put("token", token).put("userId", account.getString("id"))
            .put("role", account.getString("role")).put("facilityId", account.optString("facilityId"))
    }

    private fun session(authorization: String?): JSONObject? {
        val token = authorization?.removePrefix("Bearer ") ?: return null
        val (account, until) = sessions[token] ?: return null
        if (System.currentTimeMillis() > until) {
            sessions.remove(token)
            return null
        }
        return account
    }

    private fun message(text: String) = JSONObject().put("message", text)
}

/** The RFC 6238 code of a base32 secret at a time: HMAC-SHA1, 30 s steps, 6 digits. */
fun totp(secret: String, timeMillis: Long): String {
    val key = ByteArrayOutputStream()
    var buffer = 0
    var bits = 0
    for (c in secret.uppercase().filter { it.isLetterOrDigit() }) {
        buffer = (buffer shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)
        bits += 5
        if (bits >= 8) {
            bits -= 8
            key.write(buffer shr bits and 0xff)
        }
    }
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
    val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 30_000).array())
    val offset = hash.last().toInt() and 0xf
    return "%06d".format((ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff) % 1_000_000)
}

fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 18082)
    println("Clinic API stand-in at ${server.url}")
}
