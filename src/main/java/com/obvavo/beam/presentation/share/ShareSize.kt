/*
 * Holds a beam's byte size, integration count and Wi-Fi state, and derives per-beam and total
 * megabytes.
 */
package com.obvavo.beam.presentation.share

import kotlin.math.roundToInt

data class ShareSize(private val beamSize: Long, val integrationsCount: Int, val isOnWifi: Boolean) {
  val beamSizeInMB: Float
    get() = beamSize.toFloat() / 1024 / 1024

  val totalSizeInMB: Int
    get() = (beamSizeInMB * integrationsCount).roundToInt()
}
