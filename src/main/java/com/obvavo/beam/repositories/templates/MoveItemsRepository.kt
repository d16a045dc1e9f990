/*
 * Applies a drag offset to a named layer in a deep copy of the active animation and then publishes
 * that copy. The offset goes to the layer's position, or to a parent null layer's position when
 * the layer may use one, and is divided by the parent's scale so the on-screen move matches the
 * drag. A static position shifts once; an animated position shifts keyframe by keyframe. When
 * slides exist, the keyframes inside the selected slide's range decide how the first keyframe is
 * treated.
 */
package com.obvavo.beam.repositories.templates

import android.util.Log
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.NullLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import com.obvavo.bodymovin.models.transforms.AnimationTransformValue
import com.obvavo.bodymovin.models.transforms.DimensionTransformAnimation
import com.obvavo.bodymovin.models.transforms.DimensionTransformValue
import com.obvavo.bodymovin.models.transforms.TransformAnimation
import com.obvavo.bodymovin.models.transforms.TransformAnimationInterface
import kotlin.math.abs

class MoveItemsRepository(private val activeAnimationRepository: ActiveAnimationRepository,
                          private val animationEditorRepository: AnimationEditorRepository) {
    fun moveLayer(name: String, maskName: String, offsetX: Double, offsetY: Double) {
        // Edits go to a deep copy, so the live animation only changes when animationChange
        // receives the copy at the end.
        val animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        // The match ignores case, and first throws NoSuchElementException when no layer has that
        // name.
        val layer = animation.layers.filterIsInstance<Layer>().first { name.equals(it.name, true) }
        // A parented layer is replaced by the NullLayer whose index equals its parent, if
        // canUseParent allows it and such a null exists. Otherwise the layer itself is moved.
        var pointLayer = layer.parent?.let { parent ->
            (if (canUseParent(layer)) animation.layers.filterIsInstance<NullLayer>().firstOrNull { parent == it.index } else null)
                ?: layer
        } ?: layer

        moveLayer(animation, pointLayer, offsetX, offsetY)

        // The mask layer gets the same offset only when the layer itself was moved rather than a
        // parent null.
        if (!maskName.isEmpty() && layer == pointLayer) {
            val maskLayer = animation.layers.filterIsInstance<Layer>().first { maskName.equals(it.name, true) }
            moveLayer(animation, maskLayer, offsetX, offsetY)
        }

        Log.i("onEndDrag", name)

        animationEditorRepository.activeAnimationRepository.animationChange(animation)
    }

    /**
     * Text layers and layers whose name contains "ignore_parent" in any case are always moved
     * directly. The name must not be null.
     */
    private fun canUseParent(layer: Layer) = layer !is TextLayer && !layer.name!!.contains("ignore_parent", true)

    private fun moveLayer(animation: Animation, pointLayer: Layer, offsetX: Double, offsetY: Double) {
        val transform = pointLayer.transform!!
        when (transform.position) {
            is DimensionTransformValue -> {
                val position = transform.position
                // The parent scale is sampled at the animation's out point. With a parent at 50%
                // scale, a 10-unit drag adds 20 to the local x.
                val (parentScaleX, parentScaleY) = getParentScale(pointLayer, animation.outPoint!!)
                position.values!!.x += offsetX / parentScaleX
                position.values!!.y += offsetY / parentScaleY
            }
            is AnimationTransformValue -> {
                val position = transform.position
                moveAnimatedLayer(pointLayer, position.values!!, offsetX, offsetY)
            }
        }
    }

    /**
     * The parent is looked up by index in activeAnimationRepository's animation, and first throws
     * if no layer has that index. An unparented layer gets scale 1.
     */
    private fun getParentScale(layer: Layer, frame: Double): Pair<Double, Double> {
        val parentLayer = layer.parent?.let { parent ->
            activeAnimationRepository.animation.layers.first { it.index == parent }
        }
        return if (parentLayer != null) {
            getScale(parentLayer, frame)
        } else {
            Pair(1.0, 1.0)
        }
    }

    /**
     * Scale values are percentages. A static scale of (200, 50) gives (2.0, 0.5). An animated
     * scale is read at the given frame. A missing scale, or one of another type, counts as 1.
     */
    private fun getScale(layer: Layer, frame: Double): Pair<Double, Double> {
        val transform = layer.transform!!
        val scale: DimensionTransformValue? = transform.scale as? DimensionTransformValue
        if (scale != null) {
            return Pair((scale.values!!.x / 100).toDouble(), (scale.values!!.y / 100).toDouble())
        } else {
            (layer.transform!!.scale as? AnimationTransformValue)?.let { scaleAnimation ->
                val point = scaleAnimation.getValueAt(frame)
                return Pair((point.x / 100).toDouble(), (point.y / 100).toDouble())
            }
        }
        return Pair(1.0, 1.0)
    }

    /**
     * Every position keyframe is shifted. Start values use the parent scale at that keyframe's
     * time, end values the scale at the entry after it in values, or for the last at its own time.
     */
    private fun moveAnimatedLayer(layer: Layer, values: List<TransformAnimation>, offsetX: Double, offsetY: Double) {
        val hasSlides = activeAnimationRepository.hasSlides()
        val positionAnimations = values.filterIsInstance<DimensionTransformAnimation>()
        val firstAnimation = positionAnimations.findFirst()
        val lastAnimation = positionAnimations.findLast()

        // Through findFirst and findLast, the first and last keyframes are those inside the
        // selected slide's range when slides exist.
        val axis = findAxis(firstAnimation, lastAnimation)
        val moveIn = isMoveIn(firstAnimation)

        positionAnimations.forEach { animation ->
            val (parentScaleX, parentScaleY) = getParentScale(layer, animation.t!!.toDouble())
            val (parentScaleNextX, parentScaleNextY) = getParentScale(layer, (values.getOrNull(values.indexOf(animation) + 1) ?: animation).t!!.toDouble())

            val animOffsetX = (offsetX / parentScaleX)
            val animOffsetY = (offsetY / parentScaleY)
            val animOffsetNextX = (offsetX / parentScaleNextX)
            val animOffsetNextY = (offsetY / parentScaleNextY)

            val startValue = animation.s
            val endValue = animation.e
            // For a move-in along x, y shifts everywhere. On the first keyframe without slides,
            // only the end x shifts, so the off-canvas entry point stays where it was.
            if (moveIn && axis == Axis.X) {
                startValue!!.y += animOffsetY
                endValue!!.y += animOffsetNextY

                if (animation != firstAnimation || hasSlides) {
                    startValue.x += animOffsetX
                    endValue.x += animOffsetNextX
                } else {
                    endValue.x += animOffsetNextX
                }

            } else if (moveIn && axis == Axis.Y) {
                startValue!!.x += animOffsetX
                endValue!!.x += animOffsetNextX

                if (animation != firstAnimation || hasSlides) {
                    startValue.y += animOffsetY
                    endValue.y += animOffsetNextY
                } else {
                    endValue.y += animOffsetNextY
                }
            } else if (animation == firstAnimation && moveIn && !hasSlides) {
                // The initial keyframe keeps its start point; only its end moves
                endValue!!.x += animOffsetNextX
                endValue.y += animOffsetNextY
            } else {
                startValue!!.x += animOffsetX
                startValue.y += animOffsetY
                endValue!!.x += animOffsetNextX
                endValue.y += animOffsetNextY
            }
        }
    }

    // With slides: walking backwards, the first keyframe whose accumulated time (before it) is within the slide's out point
    private fun <T : TransformAnimationInterface> List<T>.findLast(): T {
        return if (activeAnimationRepository.hasSlides()) {
            val lastTime = activeAnimationRepository.selectedSlide.outPoint!!
            var sum = this.sumBy { it.t!! }
            val iterator = this.listIterator(this.size)
            while (iterator.hasPrevious()) {
                val item = iterator.previous()
                sum -= item.t!!
                val matches = sum <= lastTime
                if (matches) return item
            }
            throw NoSuchElementException("List contains no element matching the predicate.")
        } else {
            this.last()
        }
    }

    // With slides: the first keyframe whose accumulated time (before it) reaches the slide's in point
    private fun <T : TransformAnimationInterface> List<T>.findFirst(): T {
        return if (activeAnimationRepository.hasSlides()) {
            val firstTime = activeAnimationRepository.selectedSlide.inPoint!!
            var sum = 0
            this.firstOrNull { animation ->
                val matches = firstTime <= sum
                sum += animation.t!!
                matches
            } ?: this.last()
        } else {
            this.first()
        }
    }

    /**
     * Example: a start of (-100, 300) and an end of (500, 300.4) differ by 0.4 in y, which gives
     * Axis.X. The x test runs first, so a path that barely moves on either axis yields Axis.Y.
     */
    private fun findAxis(firstAnimation: DimensionTransformAnimation, lastAnimation: DimensionTransformAnimation): Axis {
        return when {
            abs(firstAnimation.s!!.x - lastAnimation.e!!.x) < 1.0 -> Axis.Y
            abs(firstAnimation.s!!.y - lastAnimation.e!!.y) < 1.0 -> Axis.X
            else -> Axis.BOTH
        }
    }

    // True when the animation starts outside the canvas
    private fun isMoveIn(firstAnimation: DimensionTransformAnimation): Boolean {
        val animation = activeAnimationRepository.animation
        val point = firstAnimation.s!!
        // Points exactly on an edge, such as x equal to the width, count as inside.
        val outside = point.x < 0 || point.x > animation.width!! || point.y < 0 || point.y > animation.height!!
        return outside
    }

    /**
     * Names the single axis along which the keyframes travel, or BOTH when start and end differ by
     * at least 1 on each axis.
     */
    enum class Axis {
        X, Y, BOTH
    }
}
