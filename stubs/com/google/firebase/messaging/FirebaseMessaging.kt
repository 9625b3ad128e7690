// Stand-in for Firebase Cloud Messaging's client, which needs Google Play services and a Firebase
// project: it gives this install one device token of its own, through a real Task.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val deviceToken = "device-" + UUID.randomUUID()

    val token: Task<String> get() = Tasks.forResult(deviceToken)

    companion object {
        private val shared = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
