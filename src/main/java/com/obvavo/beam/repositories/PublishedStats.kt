/*
 * Holds a published count and a last-published timestamp, both defaulting to zero.
 */
package com.obvavo.beam.repositories

data class PublishedStats(
    val publishedAdded: Int = 0,
    val lastPublishedAt: Long = 0L
)
