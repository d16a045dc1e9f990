/*
 * Covers the summary that totals cached social counts per network, and the stats cache whose
 * entries expire sooner the newer the post. Counts are seeded straight into StatsCacheRepository.
 * Cache time is driven through Joda's DateTimeUtils, which tearDown restores to the system clock
 * before resetting Rx schedulers and stopping Koin.
 */
package com.obvavo.beam.repositories.stats

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.models.stats.SocialStatType
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsRepositoriesTest {
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        stopKoin()
    }

    @Test
    fun summaryAddsKnownCountsPerSocialNetworkAndMarksUnknownOnesWithMinusOne() {
        val uid = RxFirebaseAuth.signInWithCredentialAuthResult(FirebaseAuth.getInstance(),
            GoogleAuthProvider.getCredential("google-id-token", null)).blockingGet().user!!.uid
        // These integration ids match the share items' integration ids; the item pointing at
        // removed-integration has no match.
        FirebaseDatabase.getInstance().getReference("users/$uid/integrations").setValue(mapOf(
            "k1" to mapOf("type" to "FB_GROUP", "id" to "G"),
            "k2" to mapOf("type" to "TWITTER", "id" to "T"),
            "k3" to mapOf("type" to "FB_PAGE", "id" to "P")))
        // A three-day-old group post whose cached likes are 3 and comments 2.
        val groupPost = ShareItem("post1", "G", socialType = SocialType.FB_GROUP, publishedAt = System.currentTimeMillis() - 3 * DAY)
        koin.get<StatsCacheRepository>().apply {
            putStatsToCache(groupPost, SocialStat(SocialStatType.LIKES, 3))
            putStatsToCache(groupPost, SocialStat(SocialStatType.COMMENTS, 2))
        }
        val items = listOf(
            ShareItem(ShareItem.ID_NOT_PROVIDED, "T", socialType = SocialType.TWITTER),
            groupPost,
            ShareItem(ShareItem.ID_NOT_PROVIDED, "P", socialType = SocialType.FB_PAGE),
            ShareItem("post9", "removed-integration", socialType = SocialType.FB))

        // The group post's counts add up under FB as 3 + 2 = 5, and the Twitter post without an id
        // is reported as -1; the page post and the post on the removed integration add no entry of
        // their own.
        assertEquals(listOf(SocialSummaryStat(SocialType.FB, 5), SocialSummaryStat(SocialType.TWITTER, -1)),
            koin.get<SummaryStatsRepository>().getAll(items).blockingGet())
    }

    @Test
    fun cachedStatsOfNewerPostsExpireSooner() {
        val now = System.currentTimeMillis()
        // Freezes Joda's clock so the cache's age checks see exactly the times set below.
        DateTimeUtils.setCurrentMillisFixed(now)
        val cache = koin.get<StatsCacheRepository>()
        val hourOld = ShareItem("1", "i", publishedAt = now - 30 * MINUTE)
        val dayOld = ShareItem("2", "i", publishedAt = now - DAY)
        val weekOld = ShareItem("3", "i", publishedAt = now - 7 * DAY)
        // Each post caches likes equal to its id, 1, 2 and 3, so the surviving values show which
        // entries are still fresh.
        listOf(hourOld, dayOld, weekOld).forEach { cache.putStatsToCache(it, SocialStat(SocialStatType.LIKES, it.id.toInt())) }
        fun cached(item: ShareItem) = cache.getStatsFromCache(item, SocialStatType.LIKES).blockingGet()?.amount

        // Six seconds later the 30-minute-old post's entry has expired while the day- and week-old
        // ones remain.
        DateTimeUtils.setCurrentMillisFixed(now + 6_000)
        assertEquals(listOf(null, 2, 3), listOf(hourOld, dayOld, weekOld).map { cached(it) })
        // A stat type never cached reads as null rather than an error.
        assertNull(cache.getStatsFromCache(dayOld, SocialStatType.COMMENTS).blockingGet())
        // After 11 minutes the day-old entry is gone too, and after 61 minutes even the week-old
        // one is.
        DateTimeUtils.setCurrentMillisFixed(now + 11 * MINUTE)
        assertEquals(listOf(null, null, 3), listOf(hourOld, dayOld, weekOld).map { cached(it) })
        DateTimeUtils.setCurrentMillisFixed(now + 61 * MINUTE)
        assertNull(cached(weekOld))
    }

    private companion object {
        /**
         * Millisecond units; DAY is 86 400 000.
         */
        const val MINUTE = 60_000L
        const val DAY = 24 * 60 * MINUTE
    }
}
