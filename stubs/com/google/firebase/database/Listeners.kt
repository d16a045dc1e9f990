// Stand-in for Firebase Realtime Database (not served): listener interfaces and errors.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError private constructor(val message: String, private val cause: Throwable?) {
    /**
     * The exception gets the bare message and the original cause, whereas the real
     * DatabaseError.toException adds the prefix "Firebase Database error: " to the message.
     */
    fun toException() = DatabaseException(message, cause)

    override fun toString() = "DatabaseError: $message"

    companion object {
        @JvmStatic
        fun fromException(e: Throwable) = DatabaseError("User code called from the Firebase Database runloop threw an exception:\n$e", e)
    }
}

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
