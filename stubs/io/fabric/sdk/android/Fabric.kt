// Stand-in for Fabric, the crash-reporting service's start-up, which is not served here:
// with() takes the kits and does nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {
    }
}
