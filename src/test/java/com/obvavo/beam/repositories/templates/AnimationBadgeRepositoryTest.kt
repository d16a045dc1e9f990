/*
 * Runs AnimationBadgeRepository against a small Lottie template parsed from JSON: a 1920 by 1080
 * animation with a badge image layer near the bottom-right corner and one content image layer.
 * Badge moves are checked through the layer's position transform, and removal through the layers
 * and assets left.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.transforms.DimensionTransformValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimationBadgeRepositoryTest {
    private val koin get() = KoinContextHandler.get()
    private val badges get() = koin.get<AnimationBadgeRepository>()

    /**
     * Parsed anew on each call, so each test changes its own copy.
     */
    private fun template() = koin.get<LottieAnimationParser>().deserializeAnimation("""{"fr":30,"ip":0,"op":60,"w":1920,"h":1080,
      "assets":[{"id":"beam_badge","w":200,"h":100,"u":"https://cdn/badges/","p":"b.png"},{"id":"image_0","w":10,"h":10,"u":"","p":"a.png"}],
      "layers":[{"ty":2,"ind":1,"nm":"badge","refId":"beam_badge","ip":0,"op":60,"ks":{"p":{"a":0,"k":[1740,1000,0]}}},
       {"ty":2,"ind":2,"nm":"edit_bg","refId":"image_0","ip":0,"op":60,"ks":{"p":{"a":0,"k":[960,540,0]}}}]}""")

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun badgeMovedToAnotherCornerKeepsItsDistanceFromTheEdges() {
        val animation = template()
        val badge = animation.layers[0] as ImageLayer
        val position = { (badge.transform!!.position as DimensionTransformValue).values!!.let { it.x to it.y } }
        // The badge at 1740, 1000 sits 180 from the right edge and 80 from the bottom, which reads
        // as BOTTOM_RIGHT.
        assertEquals(BadgePosition.BOTTOM_RIGHT, badges.getBadgePosition(animation, badge))

        badges.moveBadgeToPosition(animation, badge, BadgePosition.TOP_LEFT, false)
        // Moving to TOP_LEFT keeps those distances: x = 180, y = 80.
        assertEquals(180.0 to 80.0, position())
        assertEquals(BadgePosition.TOP_LEFT, badges.getBadgePosition(animation, badge))

        badges.moveBadgeToPosition(animation, badge, BadgePosition.TOP_RIGHT, false)
        // TOP_RIGHT gives x = 1920 − 180 = 1740, and y stays 80.
        assertEquals(1740.0 to 80.0, position())
        assertEquals(BadgePosition.TOP_RIGHT, badges.getBadgePosition(animation, badge))
    }

    @Test
    fun onlyPremiumUsersHaveTheBadgeLayerAndAssetRemoved() {
        val animation = template()
        // The current badge is the badge asset's u and p joined.
        assertEquals("https://cdn/badges/b.png", badges.getCurrentBadge(animation))

        // With false the badge stays; with true both its layer and its beam_badge asset go,
        // leaving only edit_bg and image_0.
        badges.removeBadgeCodeFromTemplate(animation, false)
        assertTrue(badges.isBadgeExist(animation))

        badges.removeBadgeCodeFromTemplate(animation, true)
        assertFalse(badges.isBadgeExist(animation))
        assertNull(badges.getCurrentBadge(animation))
        assertEquals(listOf("edit_bg"), animation.layers.map { it.name })
        assertEquals(listOf("image_0"), animation.assets.map { it.id })
    }
}
