package com.obvavo.beam.repositories

/**
 * Two timeout values; units depend on where each is applied.
 */
const val SHORT_TIMEOUT = 20L
const val LONG_TIMEOUT = 90L
