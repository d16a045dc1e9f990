/*
 * Exception whose only state is the Long checkAfterSecs, set at construction.
 */
package com.obvavo.beam.repositories.share

internal data class ProcessingInProgressException(val checkAfterSecs: Long) : Exception()
