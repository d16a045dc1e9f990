/*
 * Marker item for the single description row after the radio rows.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.businessType

object Description
