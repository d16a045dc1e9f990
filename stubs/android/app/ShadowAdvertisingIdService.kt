// Stand-in for Play services' advertising-ID service (a program of the device, not rebuilt): under
// Robolectric, the start command and the tests load this shadow, which keeps Robolectric's own
// ShadowContextImpl and refuses a bind to that service, as a device without it does; the Facebook
// SDK's deferred app-link fetch then goes on at once without an advertising id.
package android.app

import android.content.Intent
import android.content.ServiceConnection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

@Implements(className = "android.app.ContextImpl")
class ShadowAdvertisingIdService : ShadowContextImpl() {
    /**
     * A device with Play services installed would bind this intent and return true.
     */
    @Implementation
    override fun bindService(intent: Intent, connection: ServiceConnection, flags: Int): Boolean =
        intent.action != "com.google.android.gms.ads.identifier.service.START" && super.bindService(intent, connection, flags)
}
