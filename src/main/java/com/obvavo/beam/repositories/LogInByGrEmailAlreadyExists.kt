/*
 * Declares an exception with a fixed message about an already existing e-mail.
 */
package com.obvavo.beam.repositories

class LogInByGrEmailAlreadyExists: Exception("Tried to log in using e-mail that already exists")
