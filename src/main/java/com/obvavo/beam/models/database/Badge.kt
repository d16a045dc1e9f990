/*
 * Sealed base for badges; DefaultBadge is one subclass, and every subclass implements
 * HasDownloadUrl.
 */
package com.obvavo.beam.models.database

sealed class Badge : HasDownloadUrl
