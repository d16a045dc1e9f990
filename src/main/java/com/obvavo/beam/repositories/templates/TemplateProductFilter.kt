/*
 * Keeps templates that need no more products than were supplied, sorted by publish time with the
 * newest first.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.Product
import io.reactivex.functions.Function

internal class TemplateProductFilter(private val products: List<Product>) : Function<List<Template>, List<Template>> {
  override fun apply(templates: List<Template>): List<Template> {
    return templates.filter { it.productCount <= products.size }
        .sortedWith(Comparator { o1, o2 -> compareValues(o2.publishedAt, o1.publishedAt)})
  }
}
