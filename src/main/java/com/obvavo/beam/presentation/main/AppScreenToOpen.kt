/*
 * Lists thirteen screen targets as fixed enum constants for navigation choices.
 */
package com.obvavo.beam.presentation.main

enum class AppScreenToOpen {
    DASHBOARD,
    MY_BEAMS,
    PUBLISHED_BEAM_DETAILS,
    ADD,
    ADD_WITH_NEWEST,
    ADD_WITH_CATEGORY_KEY,
    SETTINGS,
    BUY_PRO,
    BEAM_EDITOR,
    TUTORIAL,
    FUNNEL_LIST,
    MANAGE_SOCIAL_MEDIA,
    CHOOSE_BUSINESS_TYPE
}
