/*
 * Eight distinct upgrade reason constants; reordering them shifts their ordinal values.
 */
package com.obvavo.beam.models.local

enum class BuyProReason {
    BUY_PRO,
    PRO_TEMPLATE,
    CHANGE_BADGE,
    SAVE_BEAM,
    UPGRADE_NOTIFICATION,
    UPGRADE_CARD,
    BEAM_IT_MORE,
    BRAND_COLORS
}
