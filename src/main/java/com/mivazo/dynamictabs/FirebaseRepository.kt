/*
 * Fetches the Firebase Cloud Messaging token by suspending on its Play Services task, logging the
 * outcome and returning an empty string when any exception is caught.
 */
package com.mivazo.dynamictabs

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

object FirebaseRepository {

    suspend fun getPushToken(): String {
        try {
            val token = FirebaseMessaging
                .getInstance()
                .token
                .await()
            Log.d("TEST_TAG","push token received")
            return token
        } catch (e: Exception) {
            Log.d("TEST_TAG","push token exeption -  ${e.message}")
        }
        return ""
    }

}
