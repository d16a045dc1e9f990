/*
 * Declares an exception with a fixed message about logging in as a sub user.
 */
package com.obvavo.beam.repositories

class LogInByGrSubUser: Exception("Tried to log in as sub user")
