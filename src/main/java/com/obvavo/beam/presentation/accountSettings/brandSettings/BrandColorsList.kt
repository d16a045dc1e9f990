/*
 * Wraps a list of color strings in a data class compared by list contents.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

data class BrandColorsList(val colors: List<String>)
