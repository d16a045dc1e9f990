/*
 * Lists two template kinds; name() returns these lowercase constant names.
 */
package com.obvavo.beam.models.database

enum class TemplateType {
    simple,
    slideshow
}
