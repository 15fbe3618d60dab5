/*
 * Checks under Robolectric that the manifest routes the messaging-event action to the app's own
 * FirebaseMessagingService, and that this service can then be created.
 */
package com.norsato.ffmirechner

import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceTest {

    @Test
    fun messagingEventsReachTheService() {
        val context = InstrumentationRegistry.getInstrumentation().targetContext
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        // resolveService returns null when nothing in the package handles the action, so the !!
        // makes the test fail at this point.
        val service = context.packageManager.resolveService(intent, 0)!!.serviceInfo
        assertEquals(FirebaseMessagingService::class.java.name, service.name)
        Robolectric.setupService(FirebaseMessagingService::class.java)
    }
}
