/*
 * Contract for types carrying a mutable name and a description.
 */
package com.obvavo.beam.models.database

interface HasNameAndDescription {
    var name: String
    var description: String
}
