/*
 * Test helpers that play the web page's part for a PlayerWebView under Robolectric. pagePlays
 * answers the app's scripts in order until it sees loadAnimation. served and servedTexts fetch
 * data.json through the view's WebViewClient, as the page would.
 */
package com.obvavo.beam

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.obvavo.beam.players.web.PlayerWebView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** Plays the web page's part for a player: it loads, each script the app runs returns, the animation shows. */
fun pagePlays(player: PlayerWebView, reload: Boolean = false) {
    // With reload true, onPlayerLoaded isn't called and only the script answers follow.
    if (!reload) player.onPlayerLoaded()
    var answered: Any? = null
    repeat(3) {
        // The shadow keeps the last script, so this waits for a callback that differs from the one
        // just answered.
        idleUntil { shadowOf(player).lastEvaluatedJavascriptCallback.let { it != null && it !== answered } }
        val script = shadowOf(player).lastEvaluatedJavascript
        answered = shadowOf(player).lastEvaluatedJavascriptCallback.also { it.onReceiveValue(null) }
        // At most three scripts are answered. Once loadAnimation is seen, the page reports the
        // animation loaded and the looper runs the work that follows.
        if (script.startsWith("loadAnimation")) {
            player.onAnimationLoaded()
            shadowOf(Looper.getMainLooper()).idle()
            return
        }
    }
}

/** What the page fetches as data.json. */
fun served(player: PlayerWebView): JSONObject {
    val request = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("file:///android_asset/player/data.json")
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    // Calls shouldInterceptRequest directly and reads the returned stream as text; a null response
    // fails the !!.
    return JSONObject(shadowOf(player).webViewClient.shouldInterceptRequest(player, request)!!.data.reader().readText())
}

/** The texts of the served animation's text layers, in layer order. */
fun servedTexts(player: PlayerWebView): List<String> {
    val layers = served(player).getJSONArray("layers")
    // Keeps ty 5 layers only and takes the text of the first keyframe of each.
    return (0 until layers.length()).map { layers.getJSONObject(it) }.filter { it.getInt("ty") == 5 }
        .map { it.getJSONObject("t").getJSONObject("d").getJSONArray("k").getJSONObject(0).getJSONObject("s").getString("t") }
}
