/*
 * Single-field data model holding one boolean flag, isGrUser.
 */
package com.obvavo.beam.models

data class IsGetResponseUser(
    val isGrUser: Boolean
)
