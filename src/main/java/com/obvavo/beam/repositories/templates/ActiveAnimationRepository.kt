/*
 * Holds the editor's current beam, animation, products source info, selected layer name and slide
 * index in BehaviorSubjects that start from empty sentinels, and exposes each one both as a stream
 * and as a synchronous getter. Writes go through the change methods, and animationChange also
 * records an undo step in undoRedoRepository unless told not to. Layers are looked up in the
 * current animation by name at the moment of access: the selected layer by a case-insensitive
 * match, and the background by the current slide's background first, then a plain "edit_bg" layer.
 * clearState resets every subject and returns the history-clearing Completable, which
 * prepareNewState chains on before installing the new animation.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.extensions.fullName
import com.obvavo.beam.extensions.text
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.fonts.FontFamily
import com.obvavo.beam.models.fonts.FontVariant
import com.obvavo.beam.models.local.AnimationState
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.photos.ImageFilterRepository
import com.obvavo.beam.tools.AnimationConst
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.NullLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.regex.Pattern

class ActiveAnimationRepository(
    private val undoRedoRepository: UndoRedoRepository,
    private val localSettingsRepository: LocalSettingsRepository,
    private val imageFilterRepository: ImageFilterRepository
) {

    /**
     * A PublishSubject, so errors emitted while nobody is subscribed are not replayed later.
     */
    private val criticalErrorSubject = PublishSubject.create<Throwable>()

    /**
     * Seeding every subject with a default keeps the value!! getters below from ever seeing null;
     * the empty beam and animation are filtered out of beamObservable and animationObservable.
     */
    private val productsSourceInfoSubject = BehaviorSubject.createDefault(ProductsSourceInfo.EMPTY)
    private val beamSubject = BehaviorSubject.createDefault(emptyBeam)
    private val animationSubject = BehaviorSubject.createDefault(emptyAnimation)
    private val selectedLayerNameSubject = BehaviorSubject.createDefault("")
    private val selectedSlideIndexSubject = BehaviorSubject.createDefault(0)

    /**
     * Both sources are BehaviorSubjects, so this emits at once on subscription and again whenever
     * the animation or the selected layer changes.
     */
    val animationStateObservable: Observable<AnimationState>
        get() = Observables.combineLatest(
            animationSubject,
            selectedLayerObservable,
            ::AnimationState
        )

    val criticalErrorObservable: Observable<Throwable> get() = criticalErrorSubject.observeOn(AndroidSchedulers.mainThread())

    /**
     * The layer is resolved against the animation current when the name is emitted; a name that
     * matches no layer, compared ignoring case, yields emptyLayer.
     */
    val selectedLayerObservable: Observable<Layer>
        get() = selectedLayerNameSubject.map { name ->
            animation.layers.filterIsInstance<Layer>().find { name.equals(it.name, true) } ?: emptyLayer
        }

    /**
     * Empty unless the background layer found is an ImageLayer.
     */
    private val imageBackgroundLayer
        get() = backgroundLayer.filter(ImageLayerFilter).cast(ImageLayer::class.java)


    val selectedSlideObservable: Observable<Int>
        get() = selectedSlideIndexSubject

    /**
     * True as soon as any undo or redo step exists.
     */
    val didAnimationChange: Boolean get() = undoRedoRepository.canRedo() || undoRedoRepository.canUndo()
    val animationObservable: Observable<Animation> get() = animationSubject.filter(AnimationNotEmptyFilter)
    val beamObservable: Observable<Beam> get() = beamSubject.filter(BeamNotEmptyFilter)
    val funnelObservable: Observable<ProductsSourceInfo> get() = productsSourceInfoSubject

    val beam: Beam get() = beamSubject.value!!
    val productsSourceInfo: ProductsSourceInfo get() = productsSourceInfoSubject.value!!
    val animation: Animation get() = animationSubject.value!!
    val selectedLayer: Layer
        get() {
            val name = selectedLayerNameSubject.value!!
            return animation.layers.filterIsInstance<Layer>().find { name.equals(it.name, true) } ?: emptyLayer
        }
    /**
     * Maps the cleared selection "" to null.
     */
    val selectedLayerName: String? get() = selectedLayerNameSubject.value!!.ifEmpty { null }
    val selectedSlideIndex: Int get() = selectedSlideIndexSubject.value!!

    /**
     * A background for the selected slide wins; otherwise the first plain "edit_bg" layer outside
     * the slides is used.
     */
    val backgroundLayer: Maybe<Layer>
        get() = backgroundSlideLayer
            .switchIfEmpty(backgroundSimpleLayer)

    private val backgroundSimpleLayer: Maybe<Layer>
        get() = Observable.fromIterable(animation.layers)
            .filter(BackgroundSimpleLayerFilter)
            .firstElement()

    private val backgroundSlideLayer: Maybe<Layer>
        get() = Observable.fromIterable(animation.layers)
            .filter { isCurrentSlideBackground(it) }
            .firstElement()

    /**
     * True when some background layer exists.
     */
    val isBackgroundLayer: Single<Boolean> get() = backgroundLayer.isEmpty().map(BooleanNegation)

    val isImageBackgroundLayer: Single<Boolean> get() = imageBackgroundLayer.isEmpty().map(ImageBackgroundNegation)

    /**
     * With no slides, or an index past the last slide, this throws IndexOutOfBoundsException.
     */
    val selectedSlide: NullLayer get() = slideLayers()[selectedSlideIndex]

    /**
     * Slides are NullLayers whose names start with "slide_", ordered by outPoint: outPoints 90,
     * 30, 60 give the order 30, 60, 90, so index 0 is the slide ending at 30.
     */
    fun slideLayers(): List<NullLayer> = animation.layers
        .filterIsInstance<NullLayer>()
        .filter { it.name!!.startsWith("slide_") }
        .sortedBy { it.outPoint!! }

    fun selectLayer(name: String) {
        selectedLayerNameSubject.onNext(name)
    }

    fun selectSlide(index: Int) {
        // Re-selecting the current slide emits nothing, so subscribers see no duplicate index.
        if (index != selectedSlideIndex) {
            selectedSlideIndexSubject.onNext(index)
        }
    }

    fun hasSlides(): Boolean = slideLayers().isNotEmpty()

    /**
     * Applies the beam and products info from the HistoryItem, then returns the animation without
     * pushing it into animationSubject.
     */
    fun restoreState(): Single<Animation> = undoRedoRepository.restoreState()
        .doOnSuccess {
            beamChange(it.second.beam)
            productsSourceInfoChange(it.second.productsSourceInfo)
        }
        .map(RestoreStateMapper)

    /**
     * Unlike restoreState, the beam is left as it is.
     */
    fun restoreAnimation(): Single<Animation> = undoRedoRepository.restoreState()
        .doOnSuccess { productsSourceInfoChange(it.second.productsSourceInfo) }
        .map(RestoreAnimationMapper)

    fun prepareNewState(beam: Beam, animation: Animation, productsSourceInfo: ProductsSourceInfo): Completable {
        // clearState must run first because it resets the beam and products info to their
        // defaults; doing it later would erase the values set next.
        val historyCleared = clearState()
        beamChange(beam)
        productsSourceInfoChange(productsSourceInfo)
        // The animation is set, and history saved, only once the old history files are deleted;
        // after the first history state the animation is reset to the empty sentinel.
        return historyCleared.andThen(undoRedoRepository.historyStateObservable.firstOrError().ignoreElement()
            .doOnSubscribe { animationChange(animation) }
            .doOnComplete { clearAnimation() })
    }

    /**
     * Goes through animationChange with its default, so a history step is saved.
     */
    fun stateChange(beam: Beam, animation: Animation) {
        beamChange(beam)
        animationChange(animation)
    }

    fun productsSourceInfoChange(productsSourceInfo: ProductsSourceInfo) {
        productsSourceInfoSubject.onNext(productsSourceInfo)
    }

    fun beamChange(beam: Beam) {
        beamSubject.onNext(beam)
    }

    fun animationChange(animation: Animation, saveHistory: Boolean = true) {
        // The subject is updated before saveHistory is called; pass false for an update that
        // should add no history step.
        animationSubject.onNext(animation)
        if (saveHistory) {
            undoRedoRepository.saveHistory()
        }
    }

    /**
     * Resets to the sentinel, which animationObservable filters out, so its subscribers get no
     * emission.
     */
    fun clearAnimation() = animationSubject.onNext(emptyAnimation)

    fun clearState(): Completable {
        // The history clearing is returned to the caller; the subjects and the last search are
        // reset right away.
        imageFilterRepository.clearState()
        val historyCleared = undoRedoRepository.clearState()
        beamSubject.onNext(emptyBeam)
        animationSubject.onNext(emptyAnimation)
        productsSourceInfoSubject.onNext(ProductsSourceInfo.EMPTY)
        selectedLayerNameSubject.onNext("")
        selectedSlideIndexSubject.onNext(0)
        localSettingsRepository.clearLastSearch()
        return historyCleared
    }

    fun isCurrentFont(font: FontFamily): Boolean = font.variants.any { isCurrentFont(it) }

    /**
     * The TextLayer's fontName must be in the animation's font list, and either fontName equals
     * the variant's full name or that entry's full name does with spaces ignored: "Open Sans Bold"
     * and "OpenSans Bold" both become "OpenSansBold" and match. Any other layer type, or a font
     * missing from the list, gives false.
     */
    fun isCurrentFont(variant: FontVariant): Boolean = when (val layer = selectedLayer) {
        is TextLayer -> {
            val fontName = layer.text().fontName
            animation.fonts.fontsList.firstOrNull { it.fontName == fontName }?.let {
                fontName == variant.fullName || (it.fullName.replace(" ", "") == variant.fullName.replace(" ", ""))
            } ?: false
        }
        else -> false
    }

    private fun isCurrentSlideBackground(layer: Layer): Boolean = if (hasSlides()) {
        // Slide backgrounds are numbered from 1, so index 0 looks for getSlideBackgroundName(1);
        // startsWith lets names carry suffixes.
        layer.name!!.startsWith(AnimationConst.getSlideBackgroundName(selectedSlideIndex + 1))
    } else {
        false
    }

    /**
     * With no slides lastIndex is -1, so this is false for the default index 0.
     */
    fun displaysLastSlide(): Boolean = selectedSlideIndex == slideLayers().lastIndex

    fun onCriticalError(ex: Throwable) {
        criticalErrorSubject.onNext(ex)
    }

    fun unSelectLayer() {
        selectedLayerNameSubject.onNext("")
    }

    fun saveHistory() {
        undoRedoRepository.saveHistory()
    }

    /**
     * The background is looked up twice, each time against the layers current then; with no
     * background the result is false.
     */
    fun isBackgroundLayerHasProduct(): Single<Boolean> = backgroundLayer
        .isEmpty()
        .flatMap {
            if (!it) {
                backgroundLayer.toSingle().map(ProductLayerCheck)
            } else {
                Single.just(false)
            }
        }

    /**
     * The selected layer's name is used first and the background layer's name otherwise; with
     * neither, toSingle fails with NoSuchElementException. A name "photo_product3" gives 3.
     */
    fun getCurrentProductIndex(): Single<Int> = (selectedLayerName?.let { Single.just(it) }
        ?: backgroundLayer.toSingle().map(
            LayerNameFunction))
        .map { getProductIndex(it) }

    private val productIndexPattern = Pattern.compile("_product(\\d*)")

    /**
     * Uses the first "_product" match in the name, and returns -1 when there is none.
     */
    private fun getProductIndex(name: String): Int {
        val matcher = productIndexPattern.matcher(name)
        return if (matcher.find()) {
            matcher.group(1).toInt()
        } else {
            -1
        }
    }

    /**
     * The filters compare against these instances with !=, which is why the sentinels are
     * internal.
     */
    companion object {
        private val emptyLayer = NullLayer()
        internal val emptyAnimation = Animation()
        internal val emptyBeam: Beam = Template()
    }
}
