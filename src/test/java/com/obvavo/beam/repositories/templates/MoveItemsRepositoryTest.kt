/*
 * Checks how MoveItemsRepository shifts layer positions in the animation held by
 * ActiveAnimationRepository. setUp parses a seven-layer Lottie document and hands it to the active
 * repository with stateChange, so every moveLayer call edits that shared animation and the tests
 * read positions back from it. The layers include a text and an image under a null parent scaled
 * to 50%, and a logo paired with a mask. Two sliding layers have keyframes in the older s/e form
 * and the newer s-only form.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.database.Template
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.transforms.AnimationTransformValue
import com.obvavo.bodymovin.models.transforms.DimensionTransformAnimation
import com.obvavo.bodymovin.models.transforms.DimensionTransformValue
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoveItemsRepositoryTest {
    /**
     * These are resolved from Koin on every access rather than stored, so each read goes through
     * the current context.
     */
    private val koin get() = KoinContextHandler.get()
    private val active get() = koin.get<ActiveAnimationRepository>()
    private val mover get() = koin.get<MoveItemsRepository>()

    /**
     * Works only on a static position; the cast fails for animated positions, which the slide-in
     * test reads with keys instead.
     */
    private fun position(name: String) = (active.animation.layers.first { it.name == name }.transform!!.position as DimensionTransformValue)
        .values!!.let { it.x to it.y }

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        active.stateChange(Template(key = "t1"), koin.get<LottieAnimationParser>().deserializeAnimation("""{"fr":30,"ip":0,"op":60,"w":1080,"h":1080,
          "assets":[{"id":"image_0","w":100,"h":100,"u":"","p":"a.png"}],
          "layers":[
           {"ty":5,"ind":1,"nm":"edit_text","parent":3,"ip":0,"op":60,"ks":{"p":{"a":0,"k":[100,100,0]}},
            "t":{"d":{"k":[{"s":{"t":"Hello","s":60,"f":"Roboto-Bold","fc":[1,0,0]},"t":0}]}}},
           {"ty":2,"ind":2,"nm":"edit_img","refId":"image_0","parent":3,"ip":0,"op":60,"ks":{"p":{"a":0,"k":[200,200,0]}}},
           {"ty":3,"ind":3,"nm":"group","ip":0,"op":60,"ks":{"p":{"a":0,"k":[540,540,0]},"s":{"a":0,"k":[50,50,100]}}},
           {"ty":2,"ind":4,"nm":"edit_logo","refId":"image_0","ip":0,"op":60,"ks":{"p":{"a":0,"k":[300,300,0]}}},
           {"ty":2,"ind":5,"nm":"logo_mask","refId":"image_0","ip":0,"op":60,"ks":{"p":{"a":0,"k":[300,300,0]}}},
           {"ty":2,"ind":6,"nm":"edit_slide_in","refId":"image_0","ip":0,"op":60,
            "ks":{"p":{"a":1,"k":[{"t":0,"s":[-200,540,0],"e":[540,540,0]},{"t":10}]}}},
           {"ty":2,"ind":7,"nm":"edit_slide_in_new","refId":"image_0","ip":0,"op":60,
            "ks":{"p":{"a":1,"k":[{"t":0,"s":[-200,540,0]},{"t":10,"s":[540,540,0]}]}}}]}"""))
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        stopKoin()
    }

    @Test
    fun dragMovesTheNullParentOrTheLayerScaledByItsParent() {
        // Dragging edit_img by (10, 20) moves its null parent group from (540, 540) to (550, 560)
        // and leaves the image where it is.
        mover.moveLayer("edit_img", "", 10.0, 20.0)
        assertEquals(550.0 to 560.0, position("group"))
        assertEquals(200.0 to 200.0, position("edit_img"))

        // The upper-case name still reaches edit_text, so the lookup must ignore case. This time
        // the layer itself moves, by the drag divided by its parent's 50% scale: 10 / 0.5 = 20 and
        // 20 / 0.5 = 40, so (100, 100) becomes (120, 140).
        mover.moveLayer("EDIT_TEXT", "", 10.0, 20.0)
        assertEquals(120.0 to 140.0, position("edit_text"))
        assertEquals(550.0 to 560.0, position("group"))

        // The layer named second moves together with the first: logo and mask both go from (300,
        // 300) by (5, -5) to (305, 295).
        mover.moveLayer("edit_logo", "logo_mask", 5.0, -5.0)
        assertEquals(305.0 to 295.0, position("edit_logo"))
        assertEquals(305.0 to 295.0, position("logo_mask"))
    }

    @Test
    fun layerSlidingInFromOffCanvasKeepsItsOffCanvasStart() {
        fun keys(name: String) = (active.animation.layers.first { it.name == name }.transform!!.position as AnimationTransformValue)
            .values!!.filterIsInstance<DimensionTransformAnimation>()
        // After a move by (10, 20), the start keeps its off-canvas x of -200 and takes only the y
        // shift, 540 to 560. The end moves fully, to (550, 560).
        mover.moveLayer("edit_slide_in", "", 10.0, 20.0)
        val key = keys("edit_slide_in").first()
        assertEquals(-200.0 to 560.0, key.s.x to key.s.y)
        assertEquals(550.0 to 560.0, key.e.x to key.e.y)

        // newer files: no "e", and the last keyframe holds its own s
        mover.moveLayer("edit_slide_in_new", "", 10.0, 20.0)
        // Each keyframe's s follows the same rule: (-200, 540) keeps its x and becomes (-200,
        // 560), and (540, 540) becomes (550, 560).
        assertEquals(listOf(-200.0 to 560.0, 550.0 to 560.0), keys("edit_slide_in_new").map { it.s.x to it.s.y })
    }
}
