/*
 * Exception carrying the billing failure name chosen by exceptionForResponseCode.
 */
package com.obvavo.beam.extensions

class BillingClientException(message: String): Exception(message)
