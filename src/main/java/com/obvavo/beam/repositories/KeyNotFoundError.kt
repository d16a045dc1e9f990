/*
 * Declares an exception whose message ends with the given key name.
 */
package com.obvavo.beam.repositories

class KeyNotFoundError(keyName: String) : Exception("Missing key in mapToHasKeyType $keyName")
