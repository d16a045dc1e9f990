/*
 * Checks UndoRedoRepository against edits made through AnimationEditorRepository on the animation
 * held by ActiveAnimationRepository. setUp clears any saved state and loads a single text layer
 * reading Hello. It then changes that text to Bye, so every test starts with exactly one step to
 * undo and none to redo. After each undo or redo, the tests call onAnimationLoad before reading
 * the text back.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.extensions.changeText
import com.obvavo.beam.extensions.text
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class UndoRedoRepositoryTest {
    private val koin get() = KoinContextHandler.get()
    private val active get() = koin.get<ActiveAnimationRepository>()
    private val editor get() = koin.get<AnimationEditorRepository>()
    private val history get() = koin.get<UndoRedoRepository>()
    /**
     * Reads the text of layer 0, the template's only layer.
     */
    private val shownText get() = (active.animation.layers[0] as TextLayer).text().text

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Computation work is made to run at once on the test thread, as well as io and
        // main-thread work.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        active.clearState()
        active.stateChange(Template(key = "t1"), koin.get<LottieAnimationParser>().deserializeAnimation("""{"fr":30,"ip":0,"op":60,"w":1080,"h":1080,
          "layers":[{"ty":5,"ind":1,"nm":"edit_text","ip":0,"op":60,"ks":{"p":{"a":0,"k":[540,540,0]}},
           "t":{"d":{"k":[{"s":{"t":"Hello","s":60,"lh":72,"f":"Roboto-Bold","fc":[1,0,0],"j":2},"t":0}]}}}]}"""))
        // This edit is the one history entry that the tests undo and redo.
        editor.changeLayer<TextLayer>("edit_text") { layer, _ -> layer.changeText("Bye", false) }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        stopKoin()
    }

    @Test
    fun undoRestoresTheEditAndRedoReappliesIt() {
        assertEquals("Bye", shownText)
        assertTrue(history.canUndo())
        assertFalse(history.canRedo())

        history.undo().blockingAwait()
        history.onAnimationLoad()
        assertEquals("Hello", shownText)
        assertFalse(history.canUndo())

        history.redo().blockingAwait()
        history.onAnimationLoad()
        assertEquals("Bye", shownText)
        assertFalse(history.canRedo())

        // Undo back to Hello, then make a new edit to Ciao: this drops the redo of Bye, and a
        // single undo then returns to Hello.
        history.undo().blockingAwait()
        history.onAnimationLoad()
        editor.changeLayer<TextLayer>("edit_text") { layer, _ -> layer.changeText("Ciao", false) }
        assertFalse(history.canRedo())
        history.undo().blockingAwait()
        history.onAnimationLoad()
        assertEquals("Hello", shownText)
    }

    @Test
    fun savedHistoryRestoresTheLastAnimationAndBeam() {
        // The edit in setUp leaves state to restore, and a later beam change does not replace it:
        // restoring brings back the Bye animation and the t1 template key.
        assertTrue(history.hasStateToRestore().blockingGet())
        active.beamChange(Template(key = "other"))
        val restored = active.restoreState().blockingGet()
        assertEquals("Bye", (restored.layers[0] as TextLayer).text().text)
        assertEquals("t1", active.beam.key)
    }

    @Test
    fun aNewStateFromAFunnelIsWhatTheEditorRestores() {
        val filled = editor.deepCopy(active.animation).apply { (layers[0] as TextLayer).changeText("Lavender soap", false) }
        // io work finishing in the order a thread pool may give: the task queued last ends first
        val tasks = ArrayDeque<Runnable>()
        // Io tasks collect in the deque instead of running; the loop below runs them newest first,
        // including any that are queued while it runs.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(Executor { tasks.addLast(it) }) }
        var handedOver = false
        // The handed-over state, t2 with Lavender soap, must be what restoreState returns even
        // though its io steps ran in reverse order.
        active.prepareNewState(Template(key = "t2"), filled, ProductsSourceInfo.EMPTY).subscribe { handedOver = true }
        while (tasks.isNotEmpty()) tasks.removeLast().run()
        assertTrue(handedOver)

        // Back to trampoline: if left on the deque, restoreState's io work would never run and
        // blockingGet would wait forever.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        assertEquals("Lavender soap", (active.restoreState().blockingGet().layers[0] as TextLayer).text().text)
        assertEquals("t2", active.beam.key)
    }
}
