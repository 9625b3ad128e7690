/*
 * Base for Robolectric Compose UI tests. Each test launches MainActivity through the compose rule.
 * Before each test it starts a StandInServer on the loopback interface and points ApiClient at it
 * through clinic.api.url; after the test it stops the server and clears the property. The helpers
 * find nodes by their visible label: type replaces the text of the editable field showing that
 * label, click taps the first clickable node with that text or description, and waitFor polls up
 * to 10 s until matching text appears.
 */
package com.jaltarel.clinic

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import clinicapi.StandInServer
import com.jaltarel.clinic.data.SecureStore
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity in Robolectric, with ApiClient pointed at the clinic API stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, which server.url reports back.
        server = StandInServer(0)
        System.setProperty("clinic.api.url", server.url)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("clinic.api.url")
    }

    fun type(label: String, text: String) =
        app.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    fun click(label: String) =
        app.onAllNodes(hasClickAction() and (hasText(label) or hasContentDescription(label))).onFirst().performClick()

    fun waitFor(text: String, substring: Boolean = false) =
        app.waitUntil(10_000) { app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun signIn(email: String, password: String) {
        type("البريد الإلكتروني", email)
        type("كلمة المرور", password)
        click("دخول")
    }

    /**
     * Opens the same preferences file the app uses, so tests can read what the app saved.
     */
    fun store() = SecureStore(app.activity.applicationContext)

    /** A new launch of the app. */
    fun relaunch() = app.activityRule.scenario.recreate()
}
