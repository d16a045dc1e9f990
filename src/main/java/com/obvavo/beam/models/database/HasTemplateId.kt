/*
 * Contract for types holding a mutable template identifier string.
 */
package com.obvavo.beam.models.database

interface HasTemplateId {
    var templateId: String
}
