/*
 * Looks up the tab at the selected index and passes it, along with the shared loading, error and
 * content state holders, to loadHomeTab.
 */
package com.jaltarel.clinic.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.jaltarel.clinic.data.SecureStore
import org.json.JSONObject

internal suspend fun loadSelectedTab(
    tabs: List<HomeTab>,
    selected: MutableIntState,
    store: SecureStore,
    onLogout: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    statsText: MutableState<String?>,
    items: MutableState<List<JSONObject>>,
) {
    // selected.intValue must be a valid index into tabs; an out-of-range value throws before any
    // loading starts.
    val tab = tabs[selected.intValue]
    loadHomeTab(
        store = store,
        onLogout = onLogout,
        loading = loading,
        error = error,
        statsText = statsText,
        items = items,
        tab = tab,
    )
}
