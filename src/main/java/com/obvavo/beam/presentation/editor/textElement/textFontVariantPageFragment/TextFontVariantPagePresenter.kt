/*
 * Lets the user apply a variant of one font family to the selected text layer. bind reads the
 * family from the arguments, shows its title, then resends the variant list whenever the animation
 * state emits with a text layer selected. A selection logs analytics, sets the font on the
 * matching text layer of the deepCopy result and passes it to animationChange.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.extensions.setFont
import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.models.fonts.FontVariant
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.TextLayer

class TextFontVariantPagePresenter(private val activeAnimationRepository: ActiveAnimationRepository,
                                   private val animationEditorRepository: AnimationEditorRepository,
                                   private val analyticsRepository: AnalyticsRepository

) : BasePresenter<TextFontVariantPageContract.View>(), TextFontVariantPageContract.Presenter {

    lateinit var fontFamily: FontFamily

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Extras must carry a FontFamily parcelable under EXTRA_FONT; a missing Bundle or entry
        // throws.
        fontFamily = extras!!.getParcelable(EXTRA_FONT)!!
        view.showTitle(fontFamily)

        // Each emission becomes its selected layer; a non-text selection is dropped and leaves the
        // list as it was.
        activeAnimationRepository.animationStateObservable
                .map(SelectedLayerMapper)
                .filter(TextLayerFilter)
                .cast(TextLayer::class.java)
                .subscribe {
                    // The emitted layer is unused; resending the same list makes rows re-evaluate
                    // isCurrentFont.
                    view.showFonts(fontFamily.variants)
                }.register(this)
    }


    override fun isCurrentFont(font: FontVariant): Boolean{
        return activeAnimationRepository.isCurrentFont(font)
    }

    override fun onFontVariantSelect(font: FontVariant) {
        analyticsRepository.logEvent(EventType.EDITOR_FONT_STYLES, font.displayName())
        val animation: Animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        val currentLayerName = animationEditorRepository.activeAnimationRepository.selectedLayer.name
        // Matches the selected layer by name, ignoring case; if none matches, the analytics event
        // is still logged but nothing changes.
        animation.layers.filterIsInstance<TextLayer>()
                .firstOrNull { currentLayerName.equals(it.name, true) }
                ?.let {
                    animation.setFont(it, fontFamily, font)
                    animationEditorRepository.activeAnimationRepository.animationChange(animation, true)
                }
    }

    companion object {
        const val EXTRA_FONT = "font"
    }

}
