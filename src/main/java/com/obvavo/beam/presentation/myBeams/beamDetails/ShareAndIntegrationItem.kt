package com.obvavo.beam.presentation.myBeams.beamDetails

import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.SocialIntegration

/**
 * @description ShareAndIntegrationItem combines a ShareItem and its SocialIntegration into one model
 */
data class ShareAndIntegrationItem(val shareItem: ShareItem, val socialIntegration: SocialIntegration)
