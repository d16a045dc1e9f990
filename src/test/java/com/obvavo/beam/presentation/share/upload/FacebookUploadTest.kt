/*
 * Publishes a recorded image through the upload screen to Facebook integrations and reads back the
 * share items the app stored. shareImage does all the setup in order: anonymous login, the
 * Facebook user integration with a token from GraphReplacement, and the chosen integrations. Next
 * come the template's animation in storage, the prepared active animation and the image file.
 * Last, it opens the upload screen and waits until it reports all beams published. The two tests
 * differ only in their targets: a page plus a group, or the profile alone.
 */
package com.obvavo.beam.presentation.share.upload

import com.obvavo.beam.idleUntil
import com.facebook.login.LoginManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import com.facebook.GraphReplacement
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.obvavo.beam.R
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.integrations.FbIntegrationRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** Sharing a recorded beam to a Facebook page and a Facebook group, through the Graph API replacement. */
@RunWith(RobolectricTestRunner::class)
class FacebookUploadTest {
    /**
     * Read on each access, so it always reaches the current Koin context.
     */
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // The Facebook login lives in the SDK's singleton, so it is logged out to keep it from
        // reaching the next test.
        LoginManager.getInstance().logOut()
        RxJavaPlugins.reset()
        stopKoin()
    }

    /** Shares a recorded image of a beam from the upload screen to [integrations], and to the Facebook profile if [toProfile]. */
    private fun shareImage(toProfile: Boolean, vararg integrations: SocialIntegration): List<ShareItem> {
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        // The token carries the page and group publishing scopes. The user is added as an
        // integration only when toProfile is set, while FbIntegrationRepository is initialised
        // with it in both cases.
        val user = SocialIntegration(name = "Robin Baker", typeString = "FB", id = GraphReplacement.userId,
            token = GraphReplacement.issueUserToken(setOf("public_profile", "manage_pages", "publish_pages", "publish_to_groups")))
        (integrations.toList() + listOfNotNull(user.takeIf { toProfile })).forEach { koin.get<IntegrationsRepository>().addIntegration(it) }
        koin.get<FbIntegrationRepository>().init(user)

        // The animation asset is stored at the template's jsonStorageRef so
        // loadAnimationFromStorage can fetch it back.
        FirebaseStorage.getInstance().getReference("templates/t1/animation.json")
            .putStream(RuntimeEnvironment.getApplication().assets.open("animations/create.json"), StorageMetadata.Builder().build())
        val template = Template(name = "Spring sale", jsonStorageRef = "templates/t1/animation.json", active = true).apply { key = "t1" }
        var ready = false
        // Loading and prepareNewState must both finish before the upload starts; the flag is set
        // only on completion.
        koin.get<AssetsRepository>().loadAnimationFromStorage(template.jsonStorageRef)
            .flatMapCompletable { koin.get<ActiveAnimationRepository>().prepareNewState(template, it, ProductsSourceInfo.EMPTY) }
            .subscribe { ready = true }
        idleUntil { ready }
        // An 8x8 bitmap compressed to PNG is written to the image share file before the upload
        // screen opens, and CONTENT_SIZE 1 goes with it.
        val image = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        koin.get<RecordFilesRepository>().getShareFile(ShareContentType.IMAGE).blockingGet().writeBytes(image.toByteArray())
        val toUpload = Intent(RuntimeEnvironment.getApplication(), UploadActivity::class.java).putExtra("beamKey", template)
            .putExtra(UploadPresenter.CONTENT_TYPE_EXTRA_KEY, ShareContentType.IMAGE).putExtra(UploadPresenter.NAME_KEY, "Spring sale")
            .putExtra(UploadPresenter.DESCRIPTION_KEY, "Everything half price").putExtra(UploadPresenter.CONTENT_SIZE, 1)

        val upload = Robolectric.buildActivity(UploadActivity::class.java, toUpload).setup().get()
        val status = upload.findViewById<TextView>(R.id.statusView)!!
        idleUntil { status.text.toString() == upload.getString(R.string.all_beams_published) }

        // test() subscribes at once, and idling delivers emissions posted to the main thread. The
        // last emission must hold exactly one published beam, or single throws.
        val published = koin.get<PublishedBeamsRepository>().observePublishedBeams().test()
        shadowOf(Looper.getMainLooper()).idle()
        // Sorting by integrationId fixes the order however the items were stored.
        return published.values().last().single().shareItemsList.sortedBy { it.integrationId }
    }

    @Test
    fun imageIsPublishedToAPageAndAGroupWithTheirPostIds() {
        // the page and the group (which has this app) the user added
        val page = SocialIntegration(name = "Robin's Bakery", typeString = "FB_PAGE", id = "200000000000001")
        val group = SocialIntegration(name = "Bakers of Lyon", typeString = "FB_GROUP", id = "300000000000001")
        val items = shareImage(false, page, group)
        // In string order the page id, starting with 2, comes before the group id, starting with
        // 3, so the sorted items line up with listOf(page.id, group.id).
        assertEquals(listOf(page.id, group.id), items.map { it.integrationId })
        // Each item's id must be all digits and the two must differ, so each target got its own
        // post.
        assertTrue(items.all { it.id.matches(Regex("\\d+")) } && items[0].id != items[1].id)
    }

    @Test
    fun imageSharedToTheProfileThroughTheFacebookAppKeepsItsPostId() {
        // the user chose earlier not to be asked before the Facebook app opens
        koin.get<LocalSettingsRepository>().skipOpenFacebookDialog = true
        // With only the profile as target, single demands exactly one share item.
        val item = shareImage(true).single()
        assertEquals(GraphReplacement.userId, item.integrationId)
        assertTrue(item.id.matches(Regex("\\d+")))
    }
}
