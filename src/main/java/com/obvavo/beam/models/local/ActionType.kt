/*
 * Four named action kinds, compared by identity and declaration order.
 */
package com.obvavo.beam.models.local

enum class ActionType {
    SHARE,
    DOWNLOAD,
    BEAM_MORE,
    GR_FILE
}
