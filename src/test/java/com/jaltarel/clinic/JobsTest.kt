/*
 * UI tests for sign-in, two-factor codes, the home tabs, refresh and sign-out. Each runs against
 * the server that AppHarness starts and recognises screens by their Arabic labels and messages.
 * Several tests also act on the server (stop, addRecord, deviceTokens) or read SecureStore, to
 * check effects that do not show on screen.
 */
package com.jaltarel.clinic

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.core.content.res.ResourcesCompat
import clinicapi.totp
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

private const val SARA = "sara@example.com"
private const val OMAR = "omar@example.com"
/**
 * The message expected whenever the server cannot be reached, as after server.stop().
 */
private const val CONNECTION = "تعذّر الاتصال بالخادم — تحقق من الإنترنت ثم حدّث"

class JobsTest : AppHarness() {
    private fun signInSara() {
        signIn(SARA, "Sara#2026")
        // Matched as a substring because the role appears inside a longer line.
        waitFor("الدور: patient", substring = true)
    }

    @Test
    fun launchShowsLoginWithBrandHeader() {
        waitFor("تسجيل الدخول")
        app.onNodeWithContentDescription("عيادات الواحة").assertIsDisplayed()
        app.onNodeWithText("عيادات الواحة — مريض").assertIsDisplayed()
        // getFont returns null for a font resource that cannot load, so each bundled font must
        // resolve.
        for (font in listOf(R.font.cairo_regular, R.font.cairo_bold, R.font.plex_arabic_regular, R.font.plex_arabic_bold)) {
            assertNotNull(ResourcesCompat.getFont(app.activity, font))
        }
    }

    @Test
    fun signInOpensHomeWithRole() {
        signInSara()
        waitFor("طب الأسرة — د. هالة")
    }

    @Test
    fun loginErrorsStayOnLogin() {
        type("البريد الإلكتروني", SARA)
        // With only the email filled in, the sign-in button must stay disabled.
        app.onNodeWithText("دخول").assertIsNotEnabled()
        type("كلمة المرور", "wrong")
        click("دخول")
        waitFor("البريد الإلكتروني أو كلمة المرور غير صحيحة")
        // Once the server is stopped, the next attempt cannot connect, so the credentials error
        // must give way to CONNECTION and no token may be saved.
        server.stop()
        click("دخول")
        waitFor(CONNECTION)
        assertNull(store().token())
    }

    @Test
    fun totpAccountSignsInWithCode() {
        signIn(OMAR, "Omar#2026")
        waitFor("أدخل رمز المصادقة الثنائية")
        type("رمز التحقق", "12a345")
        app.onNodeWithText("تحقق").assertIsNotEnabled()
        // The field keeps only digits and at most six of them, so 12a3456789 becomes 123456, which
        // enables the verify button.
        type("رمز التحقق", "12a3456789")
        app.onNode(hasSetTextAction()).assertTextEquals("رمز التحقق", "123456")
        app.onNodeWithText("تحقق").assertIsEnabled()
        // 123456 is expected not to be the account's current code, so the server answers with its
        // wrong-code message.
        click("تحقق")
        waitFor("رمز التحقق غير صحيح")
        // The code is computed now from the secret the server checks, so it falls within the
        // server's window of one 30 s step either side.
        type("رمز التحقق", totp("JBSWY3DPEHPK3PXP", System.currentTimeMillis()))
        click("تحقق")
        waitFor("الدور: patient", substring = true)
        waitFor("الأطفال — د. سامي")
    }

    @Test
    fun signInRegistersDeviceToken() {
        signInSara()
        // The token the app registered must be the only one stored for the signed-in account, and
        // the other account must have none.
        assertEquals(setOf(FirebaseMessaging.getInstance().token.result), server.deviceTokens(SARA))
        assertEquals(emptySet<String>(), server.deviceTokens(OMAR))
    }

    @Test
    fun savedSessionOpensHomeOnLaunch() {
        signInSara()
        // recreate keeps the saved preferences, so the stored session must take the app straight
        // to home without a login.
        relaunch()
        waitFor("الدور: patient", substring = true)
        waitFor("طب الأسرة — د. هالة")
    }

    @Test
    fun tabsListOwnRecords() {
        signInSara()
        // Each tab is checked by a record that only its own endpoint returns; the list ends on
        // appointments so the checks below see that tab.
        for ((tab, record) in listOf(
            "فواتيري" to "INV-1001",
            "نتائج المختبر" to "تحليل الدم الشامل",
            "وصفاتي" to "أموكسيسيلين 500 ملغ",
            "المنشآت" to "عيادات الواحة — الرياض",
            "مواعيدي" to "طب الأسرة — د. هالة",
        )) {
            click(tab)
            waitFor(record)
        }
        app.onNodeWithText("status: مؤكد · appointmentAt: 2027-01-05 10:30").assertIsDisplayed()
        // A record that belongs to another account must not appear.
        app.onNodeWithText("الأطفال — د. سامي").assertDoesNotExist()
        // The server holds both requests, so the first tab's load is still running when the
        // second tab replaces it.
        synchronized(server) {
            click("فواتيري")
            click("وصفاتي")
            app.waitForIdle()
        }
        // Both replies arrive only after the lock is released, and the later tab's records must be
        // the ones shown.
        waitFor("أموكسيسيلين 500 ملغ")
    }

    @Test
    fun tabWithoutRecordsShowsItsEmptyText() {
        signIn("lina@example.com", "Lina#2026")
        waitFor("لا مواعيد بعد — احجز من دليل المنشآت في الموقع أو التطبيق.")
    }

    @Test
    fun refreshReloadsTabAndShowsFailures() {
        signInSara()
        waitFor("طب الأسرة — د. هالة")
        // addRecord changes what the server returns, so the new appointment appears only after a
        // real reload.
        server.addRecord(SARA, "appointments", JSONObject().put("title", "الجلدية — د. ريم"))
        click("تحديث")
        waitFor("الجلدية — د. ريم")
        // The extra segment makes every path miss the server's routes, which gives its 404
        // message; ApiClient reads the property on each call, so the change applies at once.
        System.setProperty("clinic.api.url", server.url + "v0/")
        click("تحديث")
        waitFor("لا يوجد هذا المسار")
        server.stop()
        click("تحديث")
        waitFor(CONNECTION)
    }

    @Test
    fun logoutClearsSessionForNextLaunch() {
        signInSara()
        click("خروج")
        waitFor("تسجيل الدخول")
        assertNull(store().token())
        relaunch()
        waitFor("تسجيل الدخول")
    }

    @Test
    fun unauthorizedResponseSignsOut() {
        // The server never issued this token, so it answers the first authorised request with 401,
        // which must clear the saved session and return to login.
        store().saveSession("expired", "p1", "patient", null)
        relaunch()
        waitFor("تسجيل الدخول")
        assertNull(store().token())
    }
}
