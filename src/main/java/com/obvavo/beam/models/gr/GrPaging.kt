/*
 * Holds the paging counters: total items, total pages and the current page number.
 */
package com.obvavo.beam.models.gr

data class GrPaging(val totalCount: Int,
                    val totalPages: Int,
                    val currentPage: Int)
