// Stand-in for Toasty (not served): an "info" styled Toast (white text on blue, optional info icon).
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import android.widget.Toast

object Toasty {
    @JvmStatic
    @JvmOverloads
    fun info(context: Context, message: CharSequence, duration: Int, withIcon: Boolean = true): Toast {
        val density = context.resources.displayMetrics.density
        val text = TextView(context).apply {
            this.text = message
            setTextColor(Color.WHITE)
            val pad = (12 * density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
            compoundDrawablePadding = pad
            background = GradientDrawable().apply { setColor(0xFF3F51B5.toInt()); cornerRadius = 24 * density }
            // The icon is the platform's ic_dialog_info drawable, unlike Toasty, which shows its
            // own info icon drawn from its bundled resources.
            if (withIcon) setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_info, 0, 0, 0)
        }
        @Suppress("DEPRECATION")
        return Toast(context).apply { view = text; this.duration = duration }
    }
}
