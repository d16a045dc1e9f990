/*
 * Keeps the selected text layer's font size in step with the size page. On bind it pushes the size
 * of each selected text layer to the view. Each picked size is applied to a deep copy of the
 * active animation, which then replaces the current one. The end of a pick saves history.
 */
package com.obvavo.beam.presentation.editor.textElement.textSizePage

import android.os.Bundle
import com.obvavo.beam.extensions.changeSize
import com.obvavo.beam.extensions.register
import com.obvavo.beam.extensions.text
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.bodymovin.models.layers.TextLayer

class TextSizePagePresenter(
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    private val analyticsRepository: AnalyticsRepository
) : BasePresenter<TextSizePageContract.View>(), TextSizePageContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        activeAnimationRepository.selectedLayerObservable
            .filter(TextLayerFilter.instance)
            .cast(TextLayer::class.java)
            .subscribe {
                // Throws if the text has no size; fractional sizes are truncated before display.
                val fontSize = it.text().size!!.toInt()
                view.setTextSize(fontSize)
            }
            .register(this)
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(EventType.EDITOR_TEXT, EventParameter.SIZE)
    }

    override fun onSizePick(size: Int) {
        // Works on a deep copy and passes it through animationChange rather than editing the live
        // animation in place.
        val animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        val layerName = animationEditorRepository.activeAnimationRepository.selectedLayer.name
        (animation.layers.filterIsInstance<TextLayer>()).find { layerName.equals(it.name, true) }?.also {
            it.text().changeSize(size.toDouble())
            animationEditorRepository.activeAnimationRepository.animationChange(animation, false)
        }
    }

    /**
     * Reached once per drag through the stop event, so history is saved per gesture rather than at
     * every intermediate size.
     */
    override fun onStopPick() {
        activeAnimationRepository.saveHistory()
    }

}
