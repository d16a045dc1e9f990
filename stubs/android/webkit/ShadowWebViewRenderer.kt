// Stand-in for the WebView's renderer (the device's WebView program, not rebuilt): under
// Robolectric, the start command and the tests load this shadow, which keeps Robolectric's own
// ShadowWebView and reports each visual state asked for as drawn, on the main thread after the call
// returns, as the renderer does once the page's content up to then is on screen.
package android.webkit

import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowWebViewRenderer : ShadowWebView() {
    @Implementation
    fun postVisualStateCallback(requestId: Long, callback: WebView.VisualStateCallback) {
        // Answers on the next main-looper pass; a real renderer waits until the frame is drawn.
        Handler(Looper.getMainLooper()).post { callback.onComplete(requestId) }
    }
}
