/*
 * Round-trips an EditText's content through HTML with HtmlCompat and inserts links that point to
 * themselves at the cursor. currentLink reads back the first URLSpan, so it sees both inserted
 * links and links parsed from HTML.
 */
package com.github.belralin.richedittext

import android.content.Context
import android.text.Spanned
import android.text.style.URLSpan
import android.util.AttributeSet
import android.widget.EditText
import androidx.core.text.HtmlCompat

/** An EditText whose text carries links (URLSpans) and is read and written as HTML. */
class RichEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        EditText(context, attrs) {

    /** The address of the first link in the text, or null when there is none. */
    val currentLink: String?
        get() = text?.let { it.getSpans(0, it.length, URLSpan::class.java).firstOrNull()?.url }

    /**
     * Needs text to be non-null. individualLines chooses whether each newline-separated line
     * becomes its own paragraph or consecutive lines share one.
     */
    fun getHtml(individualLines: Boolean): String = HtmlCompat.toHtml(text!!,
            if (individualLines) HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL else HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)

    fun setHtml(html: String) {
        // Parses in legacy mode and trims trailing whitespace, such as newlines left after a final
        // paragraph, so the text does not end in blank lines.
        setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).trimEnd())
    }

    /** Inserts [link] at the cursor as a link to itself and puts the cursor after it. */
    fun addLink(link: String) {
        // selectionStart is -1 when there is no cursor, so the insert then falls back to the start
        // of the text.
        val start = selectionStart.coerceAtLeast(0)
        text!!.insert(start, link)
        // Exclusive at both ends, so text typed right before or right after the link does not join
        // it.
        text!!.setSpan(URLSpan(link), start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSelection(start + link.length)
    }
}
