/*
 * Sealed root of the share states, so when-checks over them can be exhaustive.
 */
package com.obvavo.beam.models.local

sealed class ExternalShareState
