package com.obvavo.beam.repositories.database

import android.content.Context
import io.reactivex.Single
import org.json.JSONArray

/**
 * Small named queues of recent texts, newest first, kept in shared preferences.
 */
class QueueRepository(context: Context) {

    private val preferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    fun get(queueName: String): Single<List<String>> = Single.fromCallable { read(queueName) }

    /**
     * Moves [text] to the front (removing an earlier copy) and keeps at most [limit] entries.
     */
    fun put(queueName: String, text: String, limit: Int): Single<List<String>> = Single.fromCallable {
        val queue = (listOf(text) + read(queueName).filter { it != text }).take(limit)
        preferences.edit().putString(queueName, JSONArray(queue).toString()).apply()
        queue
    }

    private fun read(queueName: String): List<String> {
        val array = JSONArray(preferences.getString(queueName, null) ?: "[]")
        return List(array.length()) { array.getString(it) }
    }

    companion object {
        private const val PREFS_FILENAME = "com.obvavo.beam.queues"
    }
}
