/*
 * Exception signalling that app link data came back empty.
 */
package com.obvavo.beam.repositories

class AppLinkDataEmpty : Exception("Facebook App Link Data Empty")
