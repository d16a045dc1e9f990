/*
 * Checks that MediaFileAdder copies the recorded share photo into the media library. Three bytes
 * are written to the file RecordFilesRepository creates, then sent. Both the MediaStore insert and
 * the returned URI are read back through Robolectric's shadow content resolver. The io scheduler
 * runs on trampoline so blockingGet completes on the test thread.
 */
package com.obvavo.beam.repositories.photos

import android.provider.MediaStore
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.RecordFilesRepository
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaFileAdderTest {
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    @Test
    fun recordedImageIsSavedToPhotos() {
        koin.get<RecordFilesRepository>().createPhotoFile(ActionType.SHARE).writeBytes(byteArrayOf(1, 2, 3))
        // Exactly one row must be inserted, named Beam Animation.png, and the returned URI must
        // open to the same three bytes.
        val uri = koin.get<MediaFileAdder>().sendFileToLIbrary(ShareContentType.IMAGE).blockingGet()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        assertEquals("Beam Animation.png", shadowOf(resolver).insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(listOf<Byte>(1, 2, 3), resolver.openInputStream(uri)!!.readBytes().toList())
    }
}
