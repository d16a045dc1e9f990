/*
 * Drives the Unsplash photo search end to end under Robolectric. A search activity opened with a
 * suggestion runs a typed query, the test lays out the result list by hand, and a click on the
 * first photo opens the details activity. The details activity's result is fed back into the
 * search activity, whose own result must carry a file Uri that decodes to a given bitmap. Setup
 * starts ReplacementServer and moves RxJava io and computation work onto the calling thread.
 * Teardown undoes the scheduler hooks and Koin, so each test starts fresh.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash

import com.obvavo.beam.idleUntil
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.imageElement.unsplash.details.UnsplashDetailsActivity
import com.obvavo.beam.presentation.editor.imageElement.unsplash.search.UnsplashSearchActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import replacement.ReplacementServer
import java.io.File

/**
 * Native graphics mode makes BitmapFactory decode real pixels, which the width and colour checks
 * at the end rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnsplashSearchActivityTest {
    @Before
    fun setUp() {
        ReplacementServer.start()
        // Trampoline runs each scheduled task on the calling thread, so an Rx chain finishes
        // before the test's next line runs.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Restores the default scheduler handlers; without this the trampoline hooks would outlive
        // the test.
        RxJavaPlugins.reset()
        // Koin keeps one global context; stopping it keeps this test's objects from leaking into
        // the next test.
        stopKoin()
    }

    @Test
    fun pickedPhotoOfTheSearchIsTheServedFile() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UnsplashSearchActivity::class.java).putExtra("suggestion", arrayOf("travel"))
        val search = Robolectric.buildActivity(UnsplashSearchActivity::class.java, intent).setup().get()
        // words joined with "," as the Unsplash page builds its query: the photos matching most of them come first
        search.findViewById<EditText>(R.id.searchView)!!.apply { setText("travel,city") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val photos = search.findViewById<RecyclerView>(R.id.photosList)!!
        // measure(0, 0) passes UNSPECIFIED specs and layout gives a 1080 by 5000 frame, tall
        // enough for all four rows. The condition measures and lays out again on every check
        // because childCount counts only the rows a layout pass has attached.
        idleUntil { photos.apply { measure(0, 0); layout(0, 0, 1080, 5000) }.childCount == 4 }
        assertEquals(4, photos.childCount)
        photos.getChildAt(0).findViewById<View>(R.id.image)!!.performClick()
        // The click starts the details activity for a result, and the shadow returns that request
        // so the same intent can carry the result back below.
        val toDetails = shadowOf(search).nextStartedActivityForResult.intent
        assertEquals(UnsplashDetailsActivity::class.java.name, toDetails.component!!.className)
        val details = Robolectric.buildActivity(UnsplashDetailsActivity::class.java, toDetails).setup().get()
        val apply = details.findViewById<View>(R.id.applyView)!!
        idleUntil { apply.isShown }
        apply.performClick()
        // Delivers the details activity's result code and data to the search activity's
        // onActivityResult, which is what makes the search activity set its own result.
        shadowOf(search).receiveResult(toDetails, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // the folded map's file, as the replacement serves it
        val file = File(shadowOf(search).resultIntent.getParcelableExtra<Uri>("file")!!.path!!)
        // Decodes the whole file; the checks then read the width and the top-left pixel of the
        // decoded image.
        val bitmap = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(48, bitmap.width)
        assertEquals(Color.rgb(210, 190, 120), bitmap.getPixel(0, 0))
    }
}
