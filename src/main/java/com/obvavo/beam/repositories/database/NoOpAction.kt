/*
 * Does nothing when run; serves as the completion callback in uploadFCMTokenToServer.
 */
package com.obvavo.beam.repositories.database

import io.reactivex.functions.Action

internal object NoOpAction : Action {

    override fun run() {

    }

}
