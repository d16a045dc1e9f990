// Server side of the Realtime Database stand-in: the starting content loaded into an empty database
// (start/database.json, with the Storage files it names shipped under start/storage/), and the values
// the backend keeps under users/<uid>/usage from what the app writes.
package com.google.firebase.database

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata

internal object Server {

    /** The starting tree; each Storage file it names (jsonStorageRef, fileRef) is placed in the Storage stand-in. */
    fun startingContent(): Any? {
        val tree = javaClass.getResourceAsStream("start/database.json")?.use { toTree(mapper.readValue(it, Any::class.java), 0) }
        storageRefs(tree).forEach { path ->
            javaClass.getResourceAsStream("start/storage/$path")?.let {
                FirebaseStorage.getInstance().getReference(path).putStream(it, StorageMetadata.Builder().build())
            }
        }
        return tree
    }

    private fun storageRefs(node: Any?): List<String> = (node as? Map<*, *>)?.entries?.flatMap { (key, value) ->
        if (value is String && (key == "jsonStorageRef" || key == "fileRef")) listOf(value) else storageRefs(value)
    } ?: emptyList()

    /** A new account gets its creation time, once. */
    fun userCreated(uid: String) {
        val database = FirebaseDatabase.getInstance()
        val path = splitPath("users/$uid/usage/accountCreatedAt")
        synchronized(database) {
            if (getAt(database.root, path) == null) database.update(mapOf(path to System.currentTimeMillis()))
        }
    }

    /** Counts each beam newly written under users/<uid>/published and notes when it was published. */
    fun afterWrite(before: Any?, after: Any?, paths: Collection<List<String>>): Map<List<String>, Any?> {
        val now = System.currentTimeMillis()
        val published = paths.filter { it.size >= 3 && it[0] == "users" && it[2] == "published" }.flatMap { path ->
            val beams = path.take(3)
            val keys = if (path.size > 3) setOf(path[3])
            else ((getAt(before, beams) as? Map<*, *>)?.keys.orEmpty() + (getAt(after, beams) as? Map<*, *>)?.keys.orEmpty())
            keys.map { beams + it.toString() }.filter { getAt(before, it) == null && getAt(after, it) != null }
        }.distinct()
        return published.groupBy { it[1] }.flatMap { (uid, beams) ->
            val usage = listOf("users", uid, "usage")
            val added = (getAt(after, usage + "publishedAdded") as? Number)?.toLong() ?: 0L
            listOf(usage + "publishedAdded" to added + beams.size, usage + "lastPublishedAt" to now)
        }.toMap()
    }
}
