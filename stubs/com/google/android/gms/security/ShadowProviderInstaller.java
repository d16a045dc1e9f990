// Stand-in for Google Play services on the device (a program of the device, not rebuilt): under
// Robolectric, the start command and the tests load this shadow, which reports the security
// provider as installed.
package com.google.android.gms.security;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {
    @Implementation
    public static void installIfNeededAsync(Context context, ProviderInstaller.ProviderInstallListener listener) {
        listener.onProviderInstalled();
    }
}
