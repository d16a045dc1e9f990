/*
 * Reactive step that picks the first category with the given name; if none matches, first throws
 * NoSuchElementException and the stream errors.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.database.Category
import io.reactivex.functions.Function

internal class CategoryFinder(private val categoryName: String) : Function<List<Category>, Category> {
  override fun apply(categories: List<Category>): Category {
    return categories.first { category -> category.name == categoryName }
  }
}
