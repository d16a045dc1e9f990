/*
 * Singleton marking a share as started but not yet settled.
 */
package com.obvavo.beam.models.local

object ExternalInProgressShareState : ExternalShareState()
