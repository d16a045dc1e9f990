/*
 * Tags a suggestion's origin: recent user searches or hashtags of popular templates.
 */
package com.obvavo.beam.presentation.searchBeam

enum class SuggestionType {
    USER,
    POPULAR
}
