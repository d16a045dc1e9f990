/*
 * Checks PrettyNumber.format under Robolectric with the plain Application in place of the app's
 * own; 1534 gives 1.5k, and 999,949 stays 999.9k rather than rounding up to 1000k.
 */
package com.obvavo.beam.tools

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrettyNumberTest {

    @Test
    fun countsAreShortenedToThousandsAndMillionsWithOneDecimal() {
        assertEquals(listOf("0", "999", "1k", "1.5k", "999.9k", "2.5M"),
            listOf(0, 999, 1000, 1534, 999_949, 2_500_000).map { PrettyNumber.format(it) })
    }
}
