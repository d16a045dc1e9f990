/*
 * Generic wrapper that pairs a count with a results list of type T.
 */
package com.obvavo.beam.models.etsy

class EtsyResponse<T>(
    val count: Int,
    val results: List<T>
)
