/*
 * Three importance grades, declared in order from LOW to HIGH.
 */
package com.obvavo.beam.models.notifications

enum class ImportanceLevel {
    LOW,
    DEFAULT,
    HIGH;
}
