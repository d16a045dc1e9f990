/*
 * Completion callback that does nothing, for subscriptions where only errors are handled.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {
    }
}
