/*
 * Supplies the font page with the bundled font families and applies a tapped family to the
 * selected text layer. In bind, each animation state whose selected layer is a TextLayer pushes
 * the family list to the view. Other selections push nothing. The list is built lazily once from
 * the font cache repository and is then reused on every push. A family tap edits a copy of the
 * active animation and publishes that copy. A variant tap only logs the event and asks the view to
 * open the variant page.
 */
package com.obvavo.beam.presentation.editor.textElement.textFontPage

import android.os.Bundle
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.extensions.register
import com.obvavo.beam.extensions.setFont
import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.models.fonts.FontVariant
import com.obvavo.beam.models.fonts.defaultVariant
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.caches.FontsCacheRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.bodymovin.models.layers.TextLayer

class TextFontPagePresenter(
        private val activeAnimationRepository: ActiveAnimationRepository,
        private val animationEditorRepository: AnimationEditorRepository,
        private val fontsCacheRepository: FontsCacheRepository,
        private val analyticsRepository: AnalyticsRepository)
    : BasePresenter<TextFontPageContract.View>(), TextFontPageContract.Presenter {

    // Font families bundled in the assets, skipping those without any variant
    private val fontFamilies by lazy {
        fontsCacheRepository.loadFontDir()
                .map { root ->
                    FontFamily(
                            root,
                            fontsCacheRepository.loadFamily(root)
                                    .map { font -> FontVariant(font, "fonts/$root/$font") })
                }
                .filter { family -> family.variants.isNotEmpty() }
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        activeAnimationRepository.animationStateObservable
                .map { it.selectedLayer }
                .filter { it is TextLayer }
                .cast(TextLayer::class.java)
                .map { fontFamilies }
                .perform()
                .subscribe { fontFamilies -> view.showFonts(fontFamilies) }
                .register(this)
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(EventType.EDITOR_TEXT, EventParameter.FONT)
    }

    override fun isCurrentFont(font: FontFamily) = activeAnimationRepository.isCurrentFont(font)

    override fun onFontFamilyClick(font: FontFamily) {
        analyticsRepository.logEvent(EventType.EDITOR_FONT, font.name)
        // The font is set on the deepCopy result, not on the active animation object, and that
        // copy is then handed to animationChange.
        val animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        val selectedLayerName = animationEditorRepository.activeAnimationRepository.selectedLayer.name
        (animation.layers.filterIsInstance<TextLayer>()
                .find { it.name.equals(selectedLayerName, true) })?.let {
            animation.setFont(it, font, font.variants.defaultVariant())
            animationEditorRepository.activeAnimationRepository.animationChange(animation, true)
        }
    }

    override fun onFontVariantClick(font: FontFamily) {
        analyticsRepository.logEvent(EventType.EDITOR_FONT, EventParameter.FONT_STYLES)
        view.openTextVariantPage(font)
    }

    override fun onMoreFontClicked() {
    }
}
