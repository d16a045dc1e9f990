/*
 * Exception subclass that carries no message or cause of its own.
 */
package com.obvavo.beam.models

class UnknownIntegrationException: Exception()
