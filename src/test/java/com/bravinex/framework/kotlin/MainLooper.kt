/*
 * Polls check, draining queued main-looper tasks and sleeping 10 ms between tries, and fails the
 * test with describe's text once 10 seconds pass.
 */
package com.bravinex.framework.kotlin

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Idles the main looper until [check] holds: results posted to the main thread arrive there. Bounded at 10 s. */
fun idleUntil(describe: () -> String = { "" }, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) fail("timed out " + describe())
        Thread.sleep(10)
    }
}
