/*
 * Contract for types that expose a mutable download URL string.
 */
package com.obvavo.beam.models.database

interface HasDownloadUrl {
    var downloadUrl: String
}
