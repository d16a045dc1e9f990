/*
 * Formats a date-time as the locale medium date, a space, then the short time.
 */
package com.obvavo.beam.extensions

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

fun DateTime.toDefaultFormat(): String
        = DateTimeFormat.mediumDate().print(this) + " " + DateTimeFormat.shortTime().print(this)
