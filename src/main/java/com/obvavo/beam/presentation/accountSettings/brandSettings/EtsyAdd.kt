/*
 * Declares an empty singleton object that holds no state or behavior.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

object EtsyAdd
