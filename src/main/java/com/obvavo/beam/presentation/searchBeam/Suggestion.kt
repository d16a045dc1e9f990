/*
 * Pairs a suggestion's text with whether it came from the user or popular templates.
 */
package com.obvavo.beam.presentation.searchBeam

data class Suggestion(val text: String,
                      val type: SuggestionType)
