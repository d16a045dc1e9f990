/*
 * Contract for keyed models that carry a mutable active flag.
 */
package com.obvavo.beam.models.database

interface Activable : HasKey {
    var active: Boolean
}
