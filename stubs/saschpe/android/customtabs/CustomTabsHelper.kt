// Stand-in for android-customtabs (not served): opens a URL in a Custom Tab when a browser supports them, else through the fallback.
package saschpe.android.customtabs

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

object CustomTabsHelper {
    interface CustomTabFallback {
        fun openUri(context: Context, uri: Uri)
    }

    @JvmStatic
    fun openCustomTab(context: Context, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: CustomTabFallback?) {
        val browser = CustomTabsClient.getPackageName(context, null)
        if (browser == null) {
            fallback?.openUri(context, uri)
        } else {
            customTabsIntent.intent.setPackage(browser)
            customTabsIntent.launchUrl(context, uri)
        }
    }
}
