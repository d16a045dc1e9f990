/*
 * Declares an exception with no message and no extra fields.
 */
package com.obvavo.beam.repositories

class IntegrationProbablyDisconnectedException: Exception()
