package app.dispatch

import android.media.*
import android.os.*
import androidx.concurrent.futures.CallbackToFutureAdapter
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
import java.util.logging.LogRecord
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueueJobsTest {

    @Test
    fun dispatcherRunsTheRequestForTheSession() {
        val executor = Executors.newSingleThreadExecutor()
        val session = Session()
        DispatchRunnable(Dispatcher(), SessionRequest { "answer for " + it.results.size }, executor, session, 0).run()
        executor.shutdown()
        executor.awaitTermination(5, SECONDS)
        assertEquals(listOf("answer for 0"), session.results)
    }

    private fun track(failing: Boolean) = object : AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT, 1024, MODE_STREAM) {
        override fun flush() = if (failing) throw IllegalStateException("flush") else super.flush()
    }

    private fun release(track: AudioTrack, value: Any?): List<Any?> {
        val heard = ArrayList<Any?>()
        AudioSessionRegistry.release(track, value, Handler(Looper.getMainLooper()), AudioCallback { heard.add(it) })
        waitFor { synchronized(AudioSessionRegistry.releaseLock) { AudioSessionRegistry.pendingReleases == 0 } }
        assertNull(AudioSessionRegistry.releaseExecutor)
        return heard
    }

    @Test
    fun audioTrackIsReleasedOffThreadAndTheCallbackHears() {
        val track = track(false)
        assertEquals(listOf("first"), release(track, "first"))
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.state)
        // The last release shut the executor down, so the next one starts another.
        assertEquals(listOf("second"), release(track(false), "second"))
    }

    @Test
    fun failedOrValuelessReleasesStillCountDown() {
        assertEquals(listOf("v"), release(track(true), "v"))
        assertEquals(emptyList<Any?>(), release(track(false), null))
    }

    private fun submit(runnable: (CallbackToFutureAdapter.Completer<Any?>) -> DispatchRunnable) =
        CallbackToFutureAdapter.getFuture<Any?> { runnable(it).run(); "submit" }

    @Test
    fun jobIsSubmittedToTheScheduledQueue() {
        val executor = Executors.newScheduledThreadPool(1)
        val ran = ArrayList<String>()
        assertNull(submit { DispatchRunnable(ScheduledTaskQueue(executor), Job { ran.add("job") }, it) }.get(5, SECONDS))
        executor.shutdown()
        executor.awaitTermination(5, SECONDS)
        assertEquals(listOf("job"), ran)
    }

    @Test
    fun jobIsSubmittedToTheTaskQueueAndARejectionFailsTheFuture() {
        val executor = Executors.newSingleThreadExecutor()
        val ran = ArrayList<String>()
        assertNull(submit { DispatchRunnable(TaskQueue(executor), Job { ran.add("job") }, it) }.get(5, SECONDS))
        executor.shutdown()
        executor.awaitTermination(5, SECONDS)
        assertEquals(listOf("job"), ran)
        val rejected = submit { DispatchRunnable(TaskQueue(executor), Job { ran.add("late") }, it) }
        val failure = runCatching { rejected.get(5, SECONDS) }.exceptionOrNull() as ExecutionException
        assertTrue(failure.cause is RejectedExecutionException)
    }

    private fun schedule(scheduler: EventScheduler, backend: String): Exception? {
        val results = ArrayList<Exception?>()
        val context = TransportContext.builder().setBackendName(backend).build()
        DispatchRunnable(scheduler, context, ResultCallback { results.add(it) }, EventPayload("open", byteArrayOf(1)), 19).run()
        return results.single()
    }

    @Test
    fun eventIsPreparedAndStoredForItsContext() {
        val scheduler = EventScheduler(mapOf("cct" to BackendAdapter { it.name + it.bytes.size }), SynchronizedExecutor(Runnable::run))
        assertNull(schedule(scheduler, "cct"))
        assertEquals(listOf("open1"), scheduler.events[TransportContext.builder().setBackendName("cct").build()])
    }

    @Test
    fun unknownBackendsAndFailingPreparesGoToTheCallback() {
        val logged = ArrayList<String>()
        EventScheduler.logger.addHandler(object : java.util.logging.Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        val scheduler = EventScheduler(mapOf("bad" to BackendAdapter { throw IllegalStateException("no space") }), SynchronizedExecutor(Runnable::run))
        val unknown = schedule(scheduler, "gone")
        assertTrue(unknown is IllegalArgumentException)
        assertEquals("Transport backend 'gone' is not registered", unknown!!.message)
        assertEquals("no space", schedule(scheduler, "bad")!!.message)
        assertEquals(listOf(unknown.message, "Error scheduling event no space"), logged)
        assertTrue(scheduler.events.isEmpty())
    }
}
