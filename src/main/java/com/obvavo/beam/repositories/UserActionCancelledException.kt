/*
 * Exception with a fixed message, signalling that the user cancelled an action.
 */
package com.obvavo.beam.repositories

class UserActionCancelledException : Exception("User Action Cancelled")
