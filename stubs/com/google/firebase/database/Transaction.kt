// Stand-in for Firebase Realtime Database (not served): transactions and the server timestamp placeholder.
package com.google.firebase.database

class Transaction private constructor() {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(internal val success: Boolean, internal val node: Any?)

    /**
     * Only success is offered here; Firebase's Transaction also has abort.
     */
    companion object {
        @JvmStatic
        fun success(resultData: MutableData) = Result(true, resultData.node)
    }
}

object ServerValue {
    /** Replaced by the current time in milliseconds when written. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
