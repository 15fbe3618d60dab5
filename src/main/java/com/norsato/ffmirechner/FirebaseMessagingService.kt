/*
 * Subclasses the Firebase messaging service so that incoming push messages are delivered to this
 * app.
 */
package com.norsato.ffmirechner

import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingService: com.google.firebase.messaging.FirebaseMessagingService() {
    val TAG = "Service"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

    }
}
