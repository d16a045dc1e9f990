/*
 * Reorders lists without changing them in place.
 */
package com.obvavo.beam.extensions

/**
 * Matching items come first, each group keeping its input order, e.g. [1,2,3,4] split by isEven
 * gives [2,4,1,3].
 */
inline fun <T> List<T>.partitionBy(keySelector: (T) -> Boolean): List<T> {
    val partitions = mutableMapOf(true to mutableListOf<T>(), false to mutableListOf())
    this.forEach { partitions[keySelector(it)]!!.add(it) }
    val output = mutableListOf<T>()
    output.addAll(partitions.getValue(true))
    output.addAll(partitions.getValue(false))
    return output
}

fun <T> List<T>.moveRight(offset: Int): List<T> =
        when {
            this.isEmpty() -> this
            else -> {
                // Offset must be non-negative; e.g. size 5, offset 7 gives off 2, turning
                // [a,b,c,d,e] into [d,e,a,b,c].
                val off = offset.rem(this.size)
                this.subList(size - off, size) + this.subList(0, size - off)
            }
        }
