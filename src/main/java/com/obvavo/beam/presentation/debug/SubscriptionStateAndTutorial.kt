/*
 * Holds the three flags DebugPresenter zips together before building its item list.
 */
package com.obvavo.beam.presentation.debug

data class SubscriptionStateAndTutorial(
    val isPremium: Boolean,
    val hasAutofunnels: Boolean,
    val isTutorialFinished: Boolean)
