/*
 * Fixed release values: DEBUG is a compile-time false, and both lists are null.
 */
package com.obvavo.beam

/** Build constants the code reads. No debug GR credentials are shipped. */
object BuildConfig {
    const val DEBUG = false
    @JvmField val DEBUG_GR_USERS: String? = null
    @JvmField val DEBUG_GR_PASSWORDS: String? = null
}
