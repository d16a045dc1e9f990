/*
 * Lists the supported login methods and maps provider-name strings to them.
 */
package com.obvavo.beam.repositories.login

enum class LoginMethod {
    FACEBOOK,
    GOOGLE,
    GETRESPONSE;

    companion object {
        /**
         * Matching is exact and case-sensitive; "firebase" maps to GETRESPONSE, and any other
         * unknown name throws IllegalArgumentException.
         */
        fun getMethod(providerName: String): LoginMethod =
            when (providerName) {
                "firebase" -> GETRESPONSE
                "google.com" -> GOOGLE
                "facebook.com" -> FACEBOOK
                else -> throw IllegalArgumentException("Illegal provider name $providerName")
            }
    }

}
