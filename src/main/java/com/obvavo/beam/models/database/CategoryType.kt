/*
 * Four kinds of category; Category uses CATEGORY as its default type.
 */
package com.obvavo.beam.models.database

enum class CategoryType {
    ALL, LATEST, POPULAR, CATEGORY
}
