/*
 * Plain value holder with a single fileId string and no parcelling.
 */
package com.obvavo.beam.models.gr

data class AutofunnelLinkMultimediaRequest(
    val fileId: String,
)
