/*
 * Holds compile-time version constants for badges, animations and the tutorial.
 */
package com.obvavo.beam.repositories

object GlobalConfig {
    const val BADGE_VERSION = 0
    const val MAX_SUPPORTED_ANIMATION_VERSION = 2
    const val TUTORIAL_VERSION = 1
}
