/*
 * Immutable value pairing an animation with one selected layer; equality compares both.
 */
package com.obvavo.beam.models.local

import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.Layer

data class AnimationState(val animation: Animation, val selectedLayer: Layer)
