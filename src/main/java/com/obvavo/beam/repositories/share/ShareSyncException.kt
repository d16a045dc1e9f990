/*
 * Exception with no message or fields; only its type identifies it.
 */
package com.obvavo.beam.repositories.share

internal class ShareSyncException : Exception()
