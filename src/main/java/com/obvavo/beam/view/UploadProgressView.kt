package com.obvavo.beam.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.obvavo.beam.R
import com.obvavo.beam.models.database.SocialIntegration

/**
 * A spinner, replaced by a success or error mark when sharing ends, above one icon per
 * integration; an icon is dimmed until its integration is done.
 */
class UploadProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val progressBar = ProgressBar(context)

    private val stateView = ImageView(context).apply { visibility = GONE }

    private val integrationsView = LinearLayout(context).apply { gravity = Gravity.CENTER }

    private val icons = HashMap<String, ImageView>()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progressBar)
        addView(stateView)
        addView(integrationsView)
    }

    fun showIntegrations(integrations: List<SocialIntegration>) {
        integrationsView.removeAllViews()
        icons.clear()
        val margin = resources.getDimensionPixelSize(R.dimen.small_margin)
        integrations.forEach { integration ->
            val icon = ImageView(context).apply {
                setImageResource(integration.type.iconRes)
                alpha = PENDING_ALPHA
            }
            icons[integration.key] = icon
            integrationsView.addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    .apply { setMargins(margin, margin, margin, margin) })
        }
    }

    fun itemDone(integration: SocialIntegration) {
        icons[integration.key]?.alpha = 1f
    }

    fun showSuccess() = showState(R.drawable.ic_done)

    fun showError() = showState(R.drawable.ic_close)

    fun showProgressStateAgain() {
        stateView.visibility = GONE
        progressBar.visibility = VISIBLE
    }

    private fun showState(drawableRes: Int) {
        progressBar.visibility = GONE
        stateView.setImageResource(drawableRes)
        stateView.visibility = VISIBLE
    }

    private companion object {
        const val PENDING_ALPHA = 0.3f
    }
}
