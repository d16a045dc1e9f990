/*
 * Declares an exception with a fixed message about an empty funnel.
 */
package com.obvavo.beam.repositories

class NoProductsInFunnel: Exception("No products in funnel")
