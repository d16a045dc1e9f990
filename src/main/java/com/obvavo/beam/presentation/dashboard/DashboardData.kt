/*
 * Groups the dashboard inputs: published beams, the rate-prompt, tutorial-finished and premium
 * flags, and the tutorial record.
 */
package com.obvavo.beam.presentation.dashboard

import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.Tutorial

data class DashboardData(
    val published: List<PublishedBeam>,
    val displayRate: Boolean,
    val tutorialFinished: Boolean,
    val premiumUser: Boolean,
    val tutorial: Tutorial
)
