/*
 * Copies the selected text layer's text into the edit screen and writes the edited text back when
 * Done is tapped. Line breaks are stored as \r in the layer and shown as \n in the field. They are
 * converted on the way in and again on the way out. The edit is applied to a deep copy of the
 * animation, which is then sent out through animationChange.
 */
package com.obvavo.beam.presentation.editor.textElement.textEdit

import android.os.Bundle
import android.text.TextUtils
import com.obvavo.beam.extensions.text
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.bodymovin.models.layers.NullLayer
import com.obvavo.bodymovin.models.layers.TextLayer

class TextEditPresenter(
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository
) : BasePresenter<TextEditContract.View>(), TextEditContract.Presenter {

    companion object {}

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        val hasSelectedLayer = (activeAnimationRepository.selectedLayer !is NullLayer)

        if (hasSelectedLayer) {
            // Any selected layer that is not a NullLayer is expected to be a TextLayer. The cast
            // throws if it is not.
            val textLayer = activeAnimationRepository.selectedLayer as TextLayer
            var text = textLayer.text().text!!
            text = text.replace("\r", "\n")

            // Text that is only whitespace is not shown. For example, the ten-space fallback from
            // doneClick trims to length 0, so the field opens empty.
            if (TextUtils.getTrimmedLength(text) > 0)
                view.setText(text)
        } else
            view.finish()
    }

    override fun doneClick() {
        // The edit goes into a copy, and the live animation only changes through animationChange.
        val animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        val name = animationEditorRepository.activeAnimationRepository.selectedLayer.name
        // Takes the first TextLayer whose name matches the selected layer's name, ignoring case.
        val layer = animation.layers.filterIsInstance<TextLayer>().find { name.equals(it.name, true) }

        if (layer is TextLayer) {
            var text = view.getText()
            text = text.replace("\n", "\r")

            if (text.isEmpty())
                text = "          " // fallback
            layer.text().text = text
            animationEditorRepository.activeAnimationRepository.animationChange(animation, true)
        }

        // The screen closes even when no layer matched and nothing was saved.
        view.finish()
    }
}
