/*
 * The callback runs on the thread of the Handler this is posted to; for any tag other than 6, run
 * does nothing.
 */
package app.dispatch

import app.audio.AudioCallback

/** Runnable posted to a caller's Handler; tag 6 tells an [AudioCallback] that a release is done. */
class PostAction(val tag: Int, val value: Any?, val callback: Any?) : Runnable {

    override fun run() {
        when (this.tag) {
            6 -> (this.callback as AudioCallback).onReleased(this.value)
        }
    }
}
