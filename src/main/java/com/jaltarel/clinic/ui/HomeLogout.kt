package com.jaltarel.clinic.ui

import com.jaltarel.clinic.data.SecureStore

private suspend fun logoutHome(store: SecureStore, onLogout: () -> Unit) {
    // The stored session is cleared before the caller is told to log out.
    store.clear()
    onLogout()
}
