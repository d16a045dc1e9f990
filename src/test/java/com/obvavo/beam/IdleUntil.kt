/*
 * Polls done and advances the main looper by 50 ms of virtual time each round. It also sleeps 20
 * ms of real time so background threads can finish. It fails with "timed out" if done still
 * doesn't hold after 20 s.
 */
package com.obvavo.beam

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until [done] holds, for up to 20 s of real time (work on other threads included). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}
