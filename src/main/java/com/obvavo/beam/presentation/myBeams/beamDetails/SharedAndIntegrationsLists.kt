package com.obvavo.beam.presentation.myBeams.beamDetails

import com.obvavo.beam.models.database.SocialIntegration

/**
 * @description SharedAndIntegrationsLists contains the list of shared items
 * and the list of SocialIntegrations
 */
data class SharedAndIntegrationsLists(val shared: List<Any>,
                                      val socialIntegrations: List<SocialIntegration>)
