/*
 * Contract for types identified by a mutable string key.
 */
package com.obvavo.beam.models.database

interface HasKey {
    var key: String
}
