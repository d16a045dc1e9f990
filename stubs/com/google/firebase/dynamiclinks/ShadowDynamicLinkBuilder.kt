// Stand-in for Firebase Dynamic Links' link shortener (Google's server, not rebuilt): under
// Robolectric, the start command and the tests load this shadow of the served DynamicLink.Builder.
// The short link is made locally from the long link: its domain prefix and a code drawn from the
// long link, the same for the same long link.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.util.UUID

@Implements(DynamicLink.Builder::class)
class ShadowDynamicLinkBuilder {
    @RealObject
    private lateinit var builder: DynamicLink.Builder

    @Implementation
    fun buildShortDynamicLink(): Task<ShortDynamicLink> {
        val longLink = builder.buildDynamicLink().uri
        val code = UUID.nameUUIDFromBytes(longLink.toString().toByteArray()).toString().replace("-", "").take(10)
        val shortLink = Uri.parse(Uri.decode(longLink.toString().substringBefore('?')).trimEnd('/') + "/" + code)
        return Tasks.forResult(object : ShortDynamicLink {
            override fun getShortLink(): Uri = shortLink
            override fun getPreviewLink(): Uri = shortLink.buildUpon().appendQueryParameter("d", "1").build()
            // Always empty, whereas Firebase's service can report warnings about the link.
            override fun getWarnings(): List<ShortDynamicLink.Warning> = emptyList()
        })
    }
}
