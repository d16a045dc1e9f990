/*
 * A read-only view of a product source: its id, name, creation time and optional icon.
 */
package com.obvavo.beam.models.local

import org.joda.time.DateTime

interface ProductsSource {
    val id: String
    val name: String
    val createdOnDate: DateTime
    val iconRes: Int?
}
