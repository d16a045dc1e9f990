/*
 * Carries the username and password sent to log in.
 */
package com.obvavo.beam.models.gr

data class LoginByGrRequest(
    val username: String,
    val password: String
)
