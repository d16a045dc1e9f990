/*
 * Inserts, removes and repositions a badge image layer in a parsed animation, changing the
 * animation it is given. addBadgeAtStartIfNeeded picks a badge URL by subscription state and hands
 * it to replaceBadge. replaceBadge reads which quadrant the existing badge sits in, strips the old
 * layer and asset, adds a fresh pair built from JSON strings in configRepository, then moves the
 * new layer into that quadrant. Badge layers are matched by the name "badge" and their asset by
 * the id "beam_badge". The position math keeps the badge's padding from the edges of its corner.
 */
package com.obvavo.beam.repositories.templates

import android.graphics.Point
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.assets.Asset
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.transforms.DimensionTransformValue
import com.obvavo.bodymovin.models.transforms.TransformValueList
import io.reactivex.Single
import kotlin.math.roundToInt

class AnimationBadgeRepository(
    private val jsonParser: LottieAnimationParser,
    private val configRepository: FirebaseConfigRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val badgesRepository: BadgesRepository,
    private val userSettingsRepository: UserSettingsRepository
) {

    /**
     * Parsed again on every read rather than cached, so each access yields the result of a new
     * deserialize call.
     */
    private val layer: ImageLayer
        get() = jsonParser.deserializeLayer(configRepository.badgeLayer) as ImageLayer

    private val asset: Asset
        get() = jsonParser.deserializeAsset(configRepository.badgeAsset)

    /**
     * Premium users get their saved default badge, and an empty value returns the animation
     * unchanged. Other users get the URL from badgesRepository. Only the first emitted setting is
     * used.
     */
    fun addBadgeAtStartIfNeeded(animation: Animation): Single<Animation> {
        return subscriptionRepository.isPremiumUser()
            .flatMap { isPremiumUser ->
                if (isPremiumUser) {
                    userSettingsRepository.observeDefaultBadge()
                            .firstOrError()
                            .map {
                                if (it.isEmpty()) {
                                    animation
                                } else {
                                    replaceBadge(animation, it)
                                }
                            }
                } else {
                    badgesRepository.getDefaultBadgeUrl()
                        .map { replaceBadge(animation, it.downloadUrl) }
                }
            }
    }

    fun replaceBadge(
        animation: Animation,
        badgeUrl: String
    ): Animation {
        // The quadrant must be read before the old badge is removed. A template without a badge
        // layer falls back to BOTTOM_RIGHT.
        val position = animation.layers
            .filterIsInstance<ImageLayer>()
            .firstOrNull { "badge".equals(it.name, true) }
            ?.let { getBadgePosition(animation, it) }
            ?: BadgePosition.BOTTOM_RIGHT
        // Passing true forces removal, so the "beam_badge" check in addBadgeCodeToTemplate does
        // not skip adding the new asset.
        removeBadgeCodeFromTemplate(animation, true)
        val withBadge = addBadgeCodeToTemplate(animation, badgeUrl)

        val badgeLayer = withBadge
            .layers
            .filterIsInstance<ImageLayer>()
            .first {
                "badge".equals(it.name, true)
            }
        // first = true measures padding against the 1080 base size rather than the animation's own
        // size.
        moveBadgeToPosition(withBadge, badgeLayer, position, true)
        return withBadge
    }

    fun addBadgeCodeToTemplate(animation: Animation, badgeUrl: String): Animation {
        // Adds nothing if a "beam_badge" asset already exists, so a second call does not duplicate
        // it. For example, "a/b/c.png" splits into imageName "c.png" and imagePath "a/b/".
        if (animation.assets.none { it.id == "beam_badge" }) {
            animation.assets += asset.apply {
                imageName = badgeUrl.substringAfterLast("/")
                imagePath = badgeUrl.substringBeforeLast("/") + "/"
            }
            layer.apply {
                ln = name
                outPoint = animation.outPoint?.toFloat()
            }.also {
                // The badge layer is placed at the front of the layer list.
                animation.layers = listOf(it) + animation.layers
            }
        }
        return animation
    }

    fun isBadgeExist(animation: Animation) =
        animation.layers.any { it.name == "badge" }

    /**
     * Non-premium callers keep the badge. The same instance is returned in either case.
     */
    fun removeBadgeCodeFromTemplate(animation: Animation, isPremiumUser: Boolean): Animation {
        if (isPremiumUser && animation.layers.any { it.name == "badge" }) {
            animation.layers.toMutableList().apply { removeAll { it.name == "badge" } }
                .also { animation.layers = it }
            animation.assets.toMutableList().apply { removeAll { it.id == "beam_badge" } }
                .also { animation.assets = it }
        }

        return animation
    }

    /**
     * Returns null when there is no badge asset. Otherwise it returns imagePath followed by
     * imageName, the reverse of the split in addBadgeCodeToTemplate.
     */
    fun getCurrentBadge(animation: Animation) = animation
        .assets
        .firstOrNull { it.id == "beam_badge" }
        ?.let { "${it.imagePath}${it.imageName}" }

    /**
     * Compares the badge centre with the animation centre, using integer halves. With 1920x1080
     * and a badge at (100, 900), x < 960 and y > 540 give BOTTOM_LEFT. A point lying exactly on a
     * centre line falls to BOTTOM_RIGHT.
     */
    fun getBadgePosition(animation: Animation, layer: ImageLayer): BadgePosition {
        val pivotPointX = animation.width!! / 2
        val pivotPointY = animation.height!! / 2
        val values = (layer.transform!!.position as DimensionTransformValue).values!!
        val badgePositionX = values.x.toDouble()
        val badgePositionY = values.y.toDouble()
        return when {
            badgePositionX < pivotPointX && badgePositionY < pivotPointY -> BadgePosition.TOP_LEFT
            badgePositionX > pivotPointX && badgePositionY < pivotPointY -> BadgePosition.TOP_RIGHT
            badgePositionX < pivotPointX && badgePositionY > pivotPointY -> BadgePosition.BOTTOM_LEFT
            else -> BadgePosition.BOTTOM_RIGHT
        }
    }

    fun moveBadgeToPosition(animation: Animation, layer: ImageLayer, position: BadgePosition, first: Boolean) {
        // Padding is read from the layer's current position, so it must be computed before that
        // position is overwritten below.
        val padding = getBadgePadding(animation, layer, first)
        val size = getBadgeHalfSize(animation, layer)
        val value = layer.transform!!.position as DimensionTransformValue
        val animationWidth = animation.width!!.toDouble()
        val animationHeight = animation.height!!.toDouble()
        // Places the centre at padding plus half the badge size in from the chosen corner. For
        // TOP_RIGHT with width 1920, padding.x 40 and half-width 100, x = 1920 - 40 - 100 = 1780.
        val newPosition = when(position) {
            BadgePosition.TOP_LEFT -> TransformValueList(padding.x + size.x.toDouble(), padding.y + size.y.toDouble(), 0.0)
            BadgePosition.TOP_RIGHT -> TransformValueList(animationWidth - padding.x - size.x.toDouble(), padding.y + size.y.toDouble(), 0.0)
            BadgePosition.BOTTOM_LEFT -> TransformValueList(padding.x + size.x.toDouble(), animationHeight - padding.y - size.y.toDouble(), 0.0)
            BadgePosition.BOTTOM_RIGHT -> TransformValueList(animationWidth - padding.x - size.x.toDouble(), animationHeight - padding.y - size.y.toDouble(), 0.0)
        }

        value.values = newPosition
    }

    private fun getBadgeHalfSize(animation: Animation, layer: ImageLayer): Point {
        // Throws if no asset has the layer's refId. Integer division drops the odd pixel, so a
        // width of 101 gives 50.
        val asset = animation.assets.first { it.id == layer.refId }
        return Point(asset.width / 2, asset.height / 2)
    }

    /**
     * The quadrant and the distances are both measured against the base size when base is true,
     * and against the animation's own size otherwise.
     */
    private fun getBadgePadding(animation: Animation, layer: ImageLayer, base: Boolean): Point {
        val animationWidth = if (base) WIDTH else animation.width!!
        val animationHeight = if (base) HEIGHT else animation.height!!
        val halfSize = getBadgeHalfSize(animation, layer)
        val position = (layer.transform!!.position!! as DimensionTransformValue).values!!
        val badgeX = position.x.toDouble()
        val badgeY = position.y.toDouble()
        val quadrant = when {
            badgeX < animationWidth / 2 && badgeY < animationHeight / 2 -> BadgePosition.TOP_LEFT
            badgeX > animationWidth / 2 && badgeY < animationHeight / 2 -> BadgePosition.TOP_RIGHT
            badgeX < animationWidth / 2 && badgeY > animationHeight / 2 -> BadgePosition.BOTTOM_LEFT
            else -> BadgePosition.BOTTOM_RIGHT
        }
        // Gives the gap between the badge's edge and the nearest canvas edges. With base 1080,
        // position (980, 1000) and half size (50, 40), the badge is BOTTOM_RIGHT, so the gap is
        // (1080-980-50, 1080-1000-40) = (50, 40).
        return when (quadrant) {
            BadgePosition.TOP_LEFT -> Point(position.x.roundToInt() - halfSize.x, position.y.roundToInt() - halfSize.y)
            BadgePosition.TOP_RIGHT -> Point(animationWidth - position.x.roundToInt() - halfSize.x, position.y.roundToInt() - halfSize.y)
            BadgePosition.BOTTOM_LEFT -> Point(position.x.roundToInt() - halfSize.x, animationHeight - position.y.roundToInt() - halfSize.y)
            BadgePosition.BOTTOM_RIGHT -> Point(animationWidth - position.x.roundToInt() - halfSize.x, animationHeight - position.y.roundToInt() - halfSize.y)
        }
    }

    companion object {
        /**
         * The base canvas size that getBadgePadding measures against when base is true.
         */
        private const val HEIGHT = 1080
        private const val WIDTH = 1080
    }
}
