/*
 * Plain exception type with no message, cause or extra data.
 */
package com.obvavo.beam.repositories.stats

class RemovedPostException : Exception()
