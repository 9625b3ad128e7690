/*
 * Sealed set of app screens, so a `when` over them can be exhaustive.
 */
package com.jaltarel.clinic.ui

/**
 * شاشات التطبيق.
 */
internal sealed interface Screen {
    object Loading : Screen
    object Login : Screen
    /**
     * The only screen that carries data: the challenge id.
     */
    data class Totp(val challengeId: String) : Screen
    object Home : Screen
}
