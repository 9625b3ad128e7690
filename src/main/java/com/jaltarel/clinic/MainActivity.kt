/*
 * Entry activity: on creation it sets the Compose content to AppRoot wrapped in
 * JaltarelClinicTheme.
 */
package com.jaltarel.clinic

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.jaltarel.clinic.ui.AppRoot
import com.jaltarel.clinic.ui.JaltarelClinicTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { JaltarelClinicTheme { AppRoot() } }
    }
}
