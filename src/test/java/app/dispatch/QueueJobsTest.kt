/*
 * Covers jobs that hand work to executors: the session dispatcher (tag 0), audio releases through
 * AudioSessionRegistry, submits to scheduled and plain task queues, and event scheduling (tag 19).
 * drain shuts an executor down and waits up to five seconds, so queued work has finished before
 * the assertions run.
 */
package app.dispatch

import android.media.*
import android.os.*
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture
import app.audio.*
import app.backend.BackendAdapter
import app.events.EventScheduler
import app.queue.TaskQueue
import app.result.ResultCallback
import app.scheduled.ScheduledTaskQueue
import app.sync.SynchronizedExecutor
import app.transport.EventPayload
import com.google.android.datatransport.runtime.TransportContext
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueueJobsTest {

    private fun drain(executor: ExecutorService) = executor.run { shutdown(); awaitTermination(5, SECONDS) }

    @Test
    fun dispatcherRunsTheRequestForTheSession() {
        val executor = Executors.newSingleThreadExecutor()
        val session = Session()
        // The request reads the results list before anything is added to it, so it answers for 0.
        DispatchRunnable(Dispatcher(), SessionRequest { "answer for " + it.results.size }, executor, session, 0).run()
        drain(executor)
        assertEquals(listOf("answer for 0"), session.results)
    }

    private fun release(value: Any?, failing: Boolean = false): List<Any?> {
        val track = object : AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024, MODE_STREAM) {
            override fun flush() = if (failing) throw IllegalStateException("flush") else super.flush()
        }
        val heard = ArrayList<Any?>()
        AudioSessionRegistry.release(track, value, Handler(Looper.getMainLooper()), AudioCallback { heard.add(it) })
        // Polls, under the same lock the registry writes with, until every queued release has
        // finished.
        waitFor { synchronized(AudioSessionRegistry.releaseLock) { AudioSessionRegistry.pendingReleases == 0 } }
        assertNull(AudioSessionRegistry.releaseExecutor)
        // A track whose flush throws stays initialised, while a normal release leaves the track
        // uninitialised.
        assertEquals(failing, track.state == AudioTrack.STATE_INITIALIZED)
        return heard
    }

    @Test
    fun audioTrackIsReleasedOffThreadAndTheCallbackHears() {
        assertEquals(listOf("first"), release("first"))
        // The last release shut the executor down, so the next one starts another.
        assertEquals(listOf("second"), release("second"))
    }

    @Test
    fun failedOrValuelessReleasesStillCountDown() {
        // A failing flush still reaches the callback with v, and a null value never reaches it;
        // both still bring the count back to zero.
        assertEquals(listOf("v"), release("v", failing = true))
        assertEquals(emptyList<Any?>(), release(null))
    }

    private fun submit(executor: ExecutorService, queue: (Completer<Any?>) -> DispatchRunnable): Future<Any?> {
        // run submits the job and settles the completer; "submit" only labels the future.
        val future = getFuture { queue(it).run(); "submit" }
        drain(executor)
        return future
    }

    @Test
    fun jobIsSubmittedToTheScheduledQueue() {
        val executor = Executors.newScheduledThreadPool(1)
        val ran = ArrayList<String>()
        // The job ran, and the future was set to null.
        assertNull(submit(executor) { DispatchRunnable(ScheduledTaskQueue(executor), Job { ran.add("job") }, it) }.get())
        assertEquals(listOf("job"), ran)
    }

    @Test
    fun jobIsSubmittedToTheTaskQueueAndARejectionFailsTheFuture() {
        val executor = Executors.newSingleThreadExecutor()
        val ran = ArrayList<String>()
        assertNull(submit(executor) { DispatchRunnable(TaskQueue(executor), Job { ran.add("job") }, it) }.get())
        // The first drain shut the executor down, so this submit is rejected and the future fails
        // with that exception.
        val rejected = submit(executor) { DispatchRunnable(TaskQueue(executor), Job { ran.add("late") }, it) }
        assertTrue(assertThrows(ExecutionException::class.java) { rejected.get() }.cause is RejectedExecutionException)
        assertEquals(listOf("job"), ran)
    }

    private fun schedule(scheduler: EventScheduler, backend: String): Exception? {
        // Starts as a non-null exception, so a null result proves that the callback ran and
        // reported success.
        var result: Exception? = IllegalStateException("no result")
        val context = TransportContext.builder().setBackendName(backend).build()
        DispatchRunnable(scheduler, context, ResultCallback { result = it }, EventPayload("open", byteArrayOf(1)), 19).run()
        return result
    }

    @Test
    fun eventIsPreparedAndStoredForItsContext() {
        val scheduler = EventScheduler(mapOf("cct" to BackendAdapter { it.name + it.bytes.size }), SynchronizedExecutor(Runnable::run))
        // Backend cct prepares the name plus the byte count, open plus 1, which gives open1.
        assertNull(schedule(scheduler, "cct"))
        // A newly built context with the same backend finds the list, so contexts are compared by
        // value.
        assertEquals(listOf("open1"), scheduler.events[TransportContext.builder().setBackendName("cct").build()])
    }

    @Test
    fun unknownBackendsAndFailingPreparesGoToTheCallback() {
        val logged = ArrayList<String>()
        EventScheduler.logger.addHandler(object : java.util.logging.Handler() {
            override fun publish(record: java.util.logging.LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        val scheduler = EventScheduler(mapOf("bad" to BackendAdapter { throw IllegalStateException("no space") }), SynchronizedExecutor(Runnable::run))
        // An unknown backend fails with an IllegalArgumentException, and its message is also
        // logged.
        val unknown = schedule(scheduler, "gone") as IllegalArgumentException
        // A prepare that throws passes its exception to the callback and logs it with a prefix.
        assertEquals("no space", schedule(scheduler, "bad")!!.message)
        assertEquals(listOf("Transport backend 'gone' is not registered", "Error scheduling event no space"), logged)
        assertEquals(logged[0], unknown.message)
        // Neither failure stored an event.
        assertTrue(scheduler.events.isEmpty())
    }
}
