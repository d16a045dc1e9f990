/*
 * Names event parameter kinds, each paired with a fixed string key.
 */
package com.obvavo.beam.repositories

enum class EventParameterKey(val key: String) {
    VALUE("item_name"),
    SEARCH("search")
}
