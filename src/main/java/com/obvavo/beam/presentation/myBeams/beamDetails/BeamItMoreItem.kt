package com.obvavo.beam.presentation.myBeams.beamDetails

import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.SocialIntegration

/**
 * @description BeamItMoreItem holds a PublishedBeam together with its related SocialIntegrations
 */
data class BeamItMoreItem(val beam: PublishedBeam, val socialIntegrations: List<SocialIntegration>)
