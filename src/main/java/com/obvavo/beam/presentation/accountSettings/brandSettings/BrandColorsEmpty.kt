/*
 * Declares a singleton with no members, so every reference is the same instance.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

object BrandColorsEmpty
