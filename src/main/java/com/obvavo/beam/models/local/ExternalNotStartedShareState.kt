/*
 * Singleton idle state, the only state from which shareOrWait starts a share.
 */
package com.obvavo.beam.models.local

object ExternalNotStartedShareState : ExternalShareState()
