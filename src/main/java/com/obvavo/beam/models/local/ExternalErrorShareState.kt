/*
 * Failed share outcome whose throwable ShareItemExtractor rethrows.
 */
package com.obvavo.beam.models.local

class ExternalErrorShareState(val throwable: Throwable) : ExternalShareState()
