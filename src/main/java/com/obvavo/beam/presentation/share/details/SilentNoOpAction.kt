/*
 * Action that does nothing when run, paired with silent error handling for background writes.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Action

object SilentNoOpAction : Action {
    override fun run() {
    }
}
