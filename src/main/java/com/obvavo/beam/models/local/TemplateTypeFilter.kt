/*
 * Sorts templates by shape by comparing width and height; for example, a 1080×1920 template
 * matches VERTICAL and ALL but not SQUARE.
 */
package com.obvavo.beam.models.local

import com.obvavo.beam.models.database.Template

enum class TemplateTypeFilter(private val filter: (Template) -> Boolean) {
    ALL(filter = { true }),
    SQUARE(filter = { it.width == it.height }),
    VERTICAL(filter = { it.height > it.width }),
    HORIZONTAL(filter = { it.width > it.height });

    fun templateMatches(template: Template) = filter(template)
}
