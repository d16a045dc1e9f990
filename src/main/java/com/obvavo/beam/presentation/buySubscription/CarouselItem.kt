/*
 * Immutable value for one carousel entry: a string field plus four integer fields.
 */
package com.obvavo.beam.presentation.buySubscription

data class CarouselItem(
        val test: String,
        val image : Int,
        val title: Int,
        val option1: Int,
        val option2: Int)
