/*
 * Test helper that keeps idling the Robolectric main looper, sleeping briefly between passes, and
 * fails with "timed out" once the deadline passes.
 */
package app.dispatch

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, for five seconds at most. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // A last idle runs any tasks posted by the work that made done hold.
    shadowOf(Looper.getMainLooper()).idle()
}
