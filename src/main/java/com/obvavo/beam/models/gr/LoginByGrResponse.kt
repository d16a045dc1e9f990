/*
 * Holds the token returned by the login call.
 */
package com.obvavo.beam.models.gr

data class LoginByGrResponse(val token: String)
