/*
 * Exception signalling that the app was not added to the group.
 */
package com.obvavo.beam.repositories

class AppNotAddedToFacebookGroupError : Exception("Beam App not added to Facebook Group")
