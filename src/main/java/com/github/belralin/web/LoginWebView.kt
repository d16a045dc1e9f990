/*
 * Opens a URL in a custom tab, or in a plain ACTION_VIEW browser if tabs are unavailable. It then
 * waits for an intent that carries a data URI and returns that URI's query parameters as result
 * extras. If the user comes back to this screen with no such intent, the activity finishes with
 * the default cancelled result. The paused flag tracks that return across pauses and recreation.
 */
package com.github.belralin.web

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import saschpe.android.customtabs.CustomTabsHelper

class LoginWebView : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paused = savedInstanceState?.getBoolean("paused") ?: false
        // An intent with data is a callback and ends the activity. Otherwise the tab opens only on
        // first creation, so a recreated activity does not open it twice.
        if (!handleCallbackIntent(intent) && savedInstanceState == null) {
            val url = intent.getStringExtra("url")!!
            val customTabsIntent = CustomTabsIntent
                    .Builder()
                    .enableUrlBarHiding()
                    .build()

            CustomTabsHelper.openCustomTab(this, customTabsIntent,
                    Uri.parse(url),
                    BrowserFallback())
            // Cancelled stays the result unless handleCallbackIntent later replaces it.
            setResult(Activity.RESULT_CANCELED)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleCallbackIntent(intent)
    }

    private fun handleCallbackIntent(intent: Intent): Boolean {
        val uri = intent.data
        if (uri is Uri) {
            val callbackIntent = Intent()
            // Each parameter becomes a string extra, so ?code=abc&state=1 yields the extras
            // code=abc and state=1.
            for (key in uri.queryParameterNames) {
                val value = uri.getQueryParameter(key)
                callbackIntent.putExtra(key, value)
                Log.i("LoginWebView", key)
            }
            setResult(Activity.RESULT_OK, callbackIntent)
            finish()
            return true
        }
        return false
    }


    class BrowserFallback : CustomTabsHelper.CustomTabFallback {
        override fun openUri(context: Context, uri: Uri) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
    }

    /**
     * Becomes true on the first pause, typically when the tab covers this screen. A later resume
     * then finishes the activity.
     */
    private var paused = false

    override fun onResume() {
        super.onResume()
        if (paused) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the flag lets a recreated activity still finish on resume instead of waiting with
        // nothing on screen.
        outState.putBoolean("paused", paused)
    }

    companion object {
        const val REQUEST_CODE = 46356

        @JvmStatic
        fun open(activity: Activity, url: String) {
            // The result reaches the caller's onActivityResult under REQUEST_CODE.
            activity.startActivityForResult(getIntent(activity, url), REQUEST_CODE)
        }

        @JvmStatic
        fun getCallbackUrl(context: Context): String {
            return "callback://" + context.packageName
        }

        @JvmStatic
        fun getIntent(context: Context, url: String): Intent {
            return Intent(context, LoginWebView::class.java).apply {
                putExtra("url", url)
            }
        }

        @JvmStatic
        fun initialization(@Suppress("UNUSED_PARAMETER") app: Application) {
        }
    }
}
