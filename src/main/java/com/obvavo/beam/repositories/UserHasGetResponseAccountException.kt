/*
 * Exception with a fixed message that carries the email address of the account it reports.
 */
package com.obvavo.beam.repositories

class UserHasGetResponseAccountException(val email: String) : Exception("User has GetResponse Account")
