/*
 * Drives the clinic app's screens in Compose: AppRoot runs a small state machine that starts on a
 * spinner, checks SecureStore for a saved session, then shows login, a six-digit second-factor
 * step, or the tabbed home screen. Login and second-factor replies from ApiClient are saved into
 * the store with the token, user, role and facility, the device is registered for push messages,
 * and the role is handed back to AppRoot. The home screen keeps loading, error, stats and item
 * state holders that a loader writes and whose values decide what is drawn, and loadHomeTab fills
 * such holders from a tab's API path. A 401 reply in loadHomeTab, or the logout button, clears the
 * store and leads back to login.
 */
package com.jaltarel.clinic.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CardMembership
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Science
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.firebase.messaging.FirebaseMessaging
import com.jaltarel.clinic.BuildConfig
import com.jaltarel.clinic.R
import com.jaltarel.clinic.data.ApiClient
import com.jaltarel.clinic.data.SecureStore
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen switcher: screen and role live in remembered state, so they survive recomposition but
 * reset if AppRoot leaves composition. Each branch of the when receives callbacks that move the
 * state to the next screen.
 */
@Composable
fun AppRoot() {
    val context = LocalContext.current
    // Built once from the application context so the store does not hold an Activity; remember
    // keeps the same instance across recompositions.
    val store = remember { SecureStore(context.applicationContext) }
    // Starts as Loading so nothing interactive shows until the saved session has been checked.
    var screen by remember { mutableStateOf<Screen>(Screen.Loading) }
    var role by remember { mutableStateOf("") }

    // Restore a saved session on first composition.
    LaunchedEffect(Unit) {
        // Only whether a token is stored is checked here, not whether the server still accepts it.
        val token = store.token()
        // A missing role becomes an empty string, which HomeScreen treats as a signal to hide its
        // role line.
        role = store.role() ?: ""
        screen = if (token != null) Screen.Home else Screen.Login
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Binding screen to s lets the Totp branch smart-cast and read its challengeId.
        when (val s = screen) {
            Screen.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Gold)
            }
            // LoginScreen reports either a challenge id with an empty role, meaning a second
            // factor is still needed, or a role with a null challenge once the session has already
            // been saved.
            Screen.Login -> LoginScreen(store) { r, challengeId ->
                if (challengeId != null) {
                    screen = Screen.Totp(challengeId)
                } else {
                    role = r
                    screen = Screen.Home
                }
            }
            is Screen.Totp -> TotpScreen(store, s.challengeId) { r ->
                role = r
                screen = Screen.Home
            }
            // This callback only switches to Login; role keeps its old value until the next
            // sign-in overwrites it.
            Screen.Home -> HomeScreen(store, role) { screen = Screen.Login }
        }
    }
}

// Register the device FCM token so this account receives pushes. Failures are ignored.
internal suspend fun registerPush(store: SecureStore) {
    // runCatching swallows any exception. Because runCatching is inline, the return inside it
    // leaves registerPush early when no session token is stored, so nothing is sent.
    runCatching {
        val jwt = store.token() ?: return
        // await suspends on the Firebase Task until the device token is ready; a failed task
        // throws, and runCatching absorbs that.
        val fcm = FirebaseMessaging.getInstance().token.await()
        ApiClient.registerFcmToken(jwt, fcm)
    }
}

/**
 * Shared header for the login and second-factor screens: the brand logo and name over a vertical
 * gradient that starts at Navy, then the caller's subtitle in Cream, centered.
 */
@Composable
fun BrandHeader(subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Navy, Color(0xFF12233F))))
            .padding(vertical = 28.dp, horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painterResource(R.drawable.ic_brand),
            contentDescription = "عيادات الواحة",
            modifier = Modifier.size(92.dp),
        )
        Spacer(Modifier.height(10.dp))
        Text("عيادات الواحة", color = Gold, style = MaterialTheme.typography.headlineSmall)
        Text(
            subtitle,
            color = Cream,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Email and password form that calls ApiClient.login and reports the outcome through onDone. The
 * error and busy state drive the message line and the button's enabled state and label.
 */
@Composable
fun LoginScreen(store: SecureStore, onDone: (role: String, challengeId: String?) -> Unit) {
    // Coroutines started from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BrandHeader("عيادات الواحة — مريض")
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("تسجيل الدخول", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("البريد الإلكتروني") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("كلمة المرور") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )
            if (error != null) Text(error!!, color = MaterialTheme.colorScheme.error)
            Button(
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        // runCatching turns network exceptions into a failed Result. A null r
                        // below therefore means no reply at all, while a reply with ok false
                        // carries the server's own message. The email is trimmed, but the password
                        // is sent exactly as typed.
                        val res = runCatching { ApiClient.login(email.trim(), password) }
                        // runCatching also catches cancellation, so this rethrows it: if the
                        // screen left composition during the request, the coroutine stops before
                        // writing to state that is no longer shown.
                        currentCoroutineContext().ensureActive()
                        // busy is reset before any branch runs, so every outcome re-enables the
                        // button as long as both fields are filled.
                        busy = false
                        val r = res.getOrNull()
                        if (r == null || !r.ok) {
                            error = r?.errorMessage() ?: "تعذّر الاتصال بالخادم — تحقق من الإنترنت ثم حدّث"
                            return@launch
                        }
                        // The body must parse as a JSON object; anything else shows the read error
                        // and stores no session.
                        val obj = runCatching { JSONObject(r.body) }.getOrElse {
                            error = "تعذّرت قراءة البيانات"
                            return@launch
                        }
                        // A challenge id means the account needs a second factor first.
                        val challenge = obj.optString("challengeId").takeIf { it.isNotBlank() }
                        if (challenge != null) {
                            // Nothing is saved yet, because the token comes only from the
                            // second-factor reply.
                            onDone("", challenge)
                            return@launch
                        }
                        val role = obj.optString("role")
                        // Missing fields become empty strings through optString, while a blank
                        // facilityId is stored as null. loadHomeTab checks for that null before
                        // resolving a facility path.
                        store.saveSession(obj.optString("token"), obj.optString("userId"), role, obj.optString("facilityId").takeIf { it.isNotBlank() })
                        // Push registration runs before onDone and swallows its failures, so a
                        // slow Firebase token only delays the switch to Home.
                        registerPush(store)
                        onDone(role, null)
                    }
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !busy && email.isNotBlank() && password.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Navy),
            ) {
                Text(if (busy) "جارٍ الدخول…" else "دخول", fontWeight = FontWeight.Bold)
            }
            Text(
                "حسابك نفسه في موقع عيادات الواحة يعمل هنا. تُحفظ جلستك مشفّرة داخل جهازك.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(18.dp))
            Text(
                "© 2026 عيادات الواحة — جميع الحقوق محفوظة",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Second-factor step: sends the challenge id from login together with the typed code to
 * ApiClient.verifyTotp. On success it saves the session the same way LoginScreen does, then
 * reports the role.
 */
@Composable
fun TotpScreen(store: SecureStore, challengeId: String, onDone: (role: String) -> Unit) {
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BrandHeader("التحقق بخطوتين")
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("أدخل رمز المصادقة الثنائية", style = MaterialTheme.typography.titleLarge)
            // Example: pasting "12-34 567" keeps the digits 1234567, and take(6) leaves "123456".
            OutlinedTextField(
                value = code,
                // Keep digits only, at most six.
                onValueChange = { v -> code = v.filter { it.isDigit() }.take(6) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("رمز التحقق") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
            )
            if (error != null) Text(error!!, color = MaterialTheme.colorScheme.error)
            Button(
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        // The same challenge id is reused on every attempt. A rejected code comes
                        // back as a non-ok reply whose message is shown, and the user stays here
                        // to retry.
                        val res = runCatching { ApiClient.verifyTotp(challengeId, code) }
                        currentCoroutineContext().ensureActive()
                        busy = false
                        val r = res.getOrNull()
                        if (r == null || !r.ok) {
                            error = r?.errorMessage() ?: "تعذّر الاتصال بالخادم — تحقق من الإنترنت ثم حدّث"
                            return@launch
                        }
                        val obj = runCatching { JSONObject(r.body) }.getOrElse {
                            error = "تعذّرت قراءة البيانات"
                            return@launch
                        }
                        val role = obj.optString("role")
                        // Unlike login, this reply is not checked for a challengeId; it is taken
                        // as the final session.
                        store.saveSession(obj.optString("token"), obj.optString("userId"), role, obj.optString("facilityId").takeIf { it.isNotBlank() })
                        registerPush(store)
                        onDone(role)
                    }
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !busy && code.length == 6,
                colors = ButtonDefaults.buttonColors(containerColor = Gold, contentColor = Navy),
            ) {
                Text("تحقق", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Tabs for the home screen, chosen by the build's app key ("patient" in this build). */
private fun tabsFor(): List<HomeTab> {
    // BuildConfig.APP_KEY is fixed at build time, so each build gets one fixed tab list. Any key
    // other than the two named ones gets the two-tab list, whose second path is resolved by
    // loadHomeTab.
    return when (BuildConfig.APP_KEY) {
        "admin" -> listOf(
            HomeTab("نظرة عامة", Icons.Filled.Dashboard, "admin/stats", "لا إحصاءات بعد."),
            HomeTab("المنشآت", Icons.Filled.LocalHospital, "admin/facilities", "لا منشآت مسجلة بعد."),
            HomeTab("الاشتراكات", Icons.Filled.CardMembership, "admin/subscriptions", "لا اشتراكات بعد."),
            HomeTab("المستخدمون", Icons.Filled.People, "admin/users", "لا مستخدمون بعد."),
        )
        "patient" -> listOf(
            HomeTab("مواعيدي", Icons.Filled.Event, "portal/appointments", "لا مواعيد بعد — احجز من دليل المنشآت في الموقع أو التطبيق."),
            HomeTab("فواتيري", Icons.Filled.ReceiptLong, "portal/invoices", "لا فواتير بعد."),
            HomeTab("نتائج المختبر", Icons.Filled.Science, "portal/lab-results", "لا نتائج مختبر بعد."),
            HomeTab("وصفاتي", Icons.Filled.Medication, "portal/prescriptions", "لا وصفات بعد."),
            HomeTab("المنشآت", Icons.Filled.LocalHospital, "portal/facilities", "لا منشآت متاحة حاليًا."),
        )
        else -> listOf(
            HomeTab("المواعيد", Icons.Filled.Event, "appointments", "لا مواعيد اليوم."),
            HomeTab("منشأتي", Icons.Filled.LocalHospital, "facilities/SELF", "لم تُحمَّل بيانات المنشأة."),
        )
    }
}

/**
 * Fetches one tab with a GET and writes the outcome into the caller's state holders instead of
 * returning it, so a Composable reading those holders redraws as they change. Items come from
 * either a bare array or a wrapper object's "content" or "items" array, and any other object is
 * printed as text into statsText.
 */
internal suspend fun loadHomeTab(
    store: SecureStore,
    onLogout: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    statsText: MutableState<String?>,
    items: MutableState<List<JSONObject>>,
    tab: HomeTab,
) {
    // items is not cleared here. HomeScreen checks loading before items, so old rows stay hidden
    // while the fetch runs.
    loading.value = true; error.value = null; statsText.value = null
    val token = store.token()
    // With no stored token there is nothing to send, so the caller is told to log out.
    if (token == null) { onLogout(); return }
    val target: String
    // "facilities/SELF" stands for the facility id kept in the store.
    if (tab.path == "facilities/SELF") {
        val fid = store.facilityId()
        // Without a stored facility the request is skipped and an error is shown instead.
        if (fid == null) {
            loading.value = false; error.value = "لا توجد منشأة مرتبطة بهذا الحساب"
            return
        }
        target = "facilities/$fid"
    } else {
        target = tab.path
    }
    val res = runCatching { ApiClient.request("GET", target, token) }
    // runCatching also catches the cancellation of a load that a newer one replaced (another
    // tab): that load stops here and leaves the state to the newer one.
    currentCoroutineContext().ensureActive()
    // Any thrown exception, such as no network, ends here with the generic connection message.
    // items keep their previous value, but the error is checked first when drawing.
    if (res.isFailure) { loading.value = false; error.value = "تعذّر الاتصال بالخادم — تحقق من الإنترنت ثم حدّث"; return }
    // getOrThrow cannot throw at this point, since a failed Result returned above.
    val r = res.getOrThrow()
    loading.value = false
    // A 401 means the server rejected the token, so the saved session is wiped before returning to
    // login.
    if (r.code == 401) { store.clear(); onLogout(); return }
    if (!r.ok) { error.value = r.errorMessage(); items.value = emptyList(); return }
    // A JSON parse error in either branch lands in onFailure below, which empties the list and
    // shows the read error.
    runCatching {
        val body = r.body.trim()
        // Example: [{"id":1}, 5] gives two items, the second an empty JSONObject because 5 is not
        // an object, so every entry still renders as a card.
        if (body.startsWith("[")) {
            val arr = JSONArray(body)
            items.value = List(arr.length()) { arr.optJSONObject(it) ?: JSONObject() }
        } else {
            val obj = JSONObject(body)
            // "content" is tried before "items". {"content":[],"items":[{}]} yields an empty list,
            // because an empty content array is still found and the elvis fallback never runs.
            val arr = obj.optJSONArray("content") ?: obj.optJSONArray("items")
            if (arr != null) items.value = List(arr.length()) { arr.optJSONObject(it) ?: JSONObject() }
            else {
                // Example: {"patients":12} has neither array key, so the list is emptied and the
                // object is shown as text indented by two spaces.
                items.value = emptyList()
                statsText.value = obj.toString(2) // plain objects are shown as pretty JSON
            }
        }
    }.onFailure { error.value = "تعذّرت قراءة البيانات"; items.value = emptyList() }
}

/**
 * Tabbed home: the selected index, item list, loading flag, error and stats text are each kept as
 * a MutableState. The loader can write the holders while this Composable reads them through
 * delegates.
 */
@Composable
fun HomeScreen(store: SecureStore, role: String, onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    // tabsFor depends only on a build constant, so computing it once per composition is enough.
    val tabs = remember { tabsFor() }
    // Starts on the first tab; writing index below updates this same state.
    val selected = remember { mutableIntStateOf(0) }
    var index by selected
    val itemsState = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val items by itemsState
    val loadingState = remember { mutableStateOf(false) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    val statsState = remember { mutableStateOf<String?>(null) }
    val stats by statsState

    // One local entry point, used by both the index effect and the refresh button, that passes the
    // same state holders each time.
    suspend fun load() = loadSelectedTab(tabs, selected, store, onLogout, loadingState, errorState, statsState, itemsState)

    // Keyed on index: it runs once on entry, and choosing another tab cancels the running effect
    // and starts a load for the new tab.
    LaunchedEffect(index) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("عيادات الواحة", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = { scope.launch { load() } }) {
                        // The click of this button starts load() in the screen's own coroutine
                        // scope rather than in the keyed effect, so a later tab switch does not
                        // cancel a refresh that is already running.
                        Icon(Icons.Filled.Refresh, contentDescription = "تحديث")
                    }
                    IconButton(onClick = {
                        scope.launch {
                            // The session is wiped before onLogout, so the store is empty by the
                            // time AppRoot shows the login screen.
                            store.clear()
                            onLogout()
                        }
                    }) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "خروج")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Navy,
                    titleContentColor = Cream,
                ),
            )
        },
        bottomBar = {
            NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                // Tapping an item only changes index; the LaunchedEffect above does the loading.
                tabs.forEachIndexed { i, t ->
                    NavigationBarItem(
                        selected = index == i,
                        onClick = { index = i },
                        icon = { Icon(t.icon, contentDescription = t.title) },
                        label = { Text(t.title) },
                    )
                }
            }
        },
    ) { pad ->
        Column(modifier = Modifier.padding(pad).fillMaxSize()) {
            // A blank role, such as when none was stored, hides this line.
            if (role.isNotBlank()) {
                Text(
                    "الدور: $role · © 2026 عيادات الواحة",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            when {
                // Order matters: loading hides everything, then comes an error, then stats text,
                // then the empty message, and only then the list. Items left over from a previous
                // tab never show alongside an error.
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Gold)
                }
                error != null -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(error!!, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                }
                // The text gets its own vertical scroll, because a printed object can be taller
                // than the screen.
                stats != null -> Text(
                    stats!!,
                    modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                    style = MaterialTheme.typography.bodyMedium,
                )
                items.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                    // The message comes from the selected tab, so each tab explains its own empty
                    // state.
                    Text(tabs[index].emptyText, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each JSONObject becomes one ItemCard.
                    items(items) { ItemCard(it) }
                }
            }
        }
    }
}

/**
 * Renders any JSON object as a card without knowing its schema. The title is the first non-blank
 * value from a fixed key list, falling back to a generic label. The meta line joins every
 * non-blank key from a second list as "key: value".
 */
@Composable
internal fun ItemCard(obj: JSONObject) {
    // Show a few well-known fields when present, with a generic title as fallback.
    val title = listOf("name", "fullName", "patientName", "facilityName", "title", "code", "id")
        .firstNotNullOfOrNull { k -> obj.optString(k).takeIf { it.isNotBlank() } } ?: "عنصر"
    // Example: {"title":"Visit","status":"done","total":12} gives the title "Visit" and the meta
    // "status: done · total: 12", since optString turns the number into text. With none of these
    // keys present, the meta line is omitted.
    val meta = listOf("status", "appointmentAt", "startsAt", "date", "total", "amount", "specialty", "type")
        .mapNotNull { k -> obj.optString(k).takeIf { it.isNotBlank() }?.let { "$k: $it" } }
        .joinToString(" · ")
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(14.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            if (meta.isNotBlank()) Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
