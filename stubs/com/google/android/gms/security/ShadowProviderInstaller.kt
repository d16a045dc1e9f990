// Stand-in for Google Play services on the device (a program of the device, not rebuilt): under
// Robolectric, the start command and the tests load this shadow, which reports the security
// provider as installed, on the main thread after the call returns, as the real one does.
package com.google.android.gms.security

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ProviderInstaller::class)
class ShadowProviderInstaller {
    companion object {
        @JvmStatic
        @Implementation
        fun installIfNeededAsync(context: Context, listener: ProviderInstaller.ProviderInstallListener) {
            // This stub always reports success; the real installIfNeededAsync may call
            // onProviderInstallFailed instead.
            Handler(Looper.getMainLooper()).post { listener.onProviderInstalled() }
        }
    }
}
