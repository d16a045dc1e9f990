/*
 * Pairs one page of results, of any type, with its paging counters.
 */
package com.obvavo.beam.models.gr

data class GrPageWrapper<T>(val paging: GrPaging, val result: T)
