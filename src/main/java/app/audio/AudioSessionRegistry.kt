/*
 * Each release raises pendingReleases and queues a DispatchRunnable with tag 1, all while holding
 * releaseLock.
 */
package app.audio

import android.media.AudioTrack
import android.os.Handler
import app.dispatch.DispatchRunnable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Releases AudioTracks off the caller's thread on one shared executor. */
object AudioSessionRegistry {

    val releaseLock = Any()

    var pendingReleases = 0

    var releaseExecutor: ExecutorService? = null

    fun release(track: AudioTrack, value: Any?, handler: Handler, callback: AudioCallback) {
        synchronized(releaseLock) {
            pendingReleases++
            if (releaseExecutor == null) {
                releaseExecutor = Executors.newSingleThreadExecutor()
            }
            releaseExecutor!!.execute(DispatchRunnable(track, value, handler, callback, 1))
        }
    }
}
