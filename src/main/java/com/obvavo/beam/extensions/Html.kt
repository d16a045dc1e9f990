/*
 * Parses HTML into Spanned, using legacy mode on API 24 and up and the older overload below that.
 */
package com.obvavo.beam.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned

fun fromHtmlCompat(html: String): Spanned =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    else
        Html.fromHtml(html)
