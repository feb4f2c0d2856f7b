/*
 * Holds the backends by name, a worker executor and the per-context lists of prepared events that
 * DeferredAction tag 16 appends to; the logger is shared by all instances.
 */
package app.events

import app.backend.BackendAdapter
import com.google.android.datatransport.runtime.TransportContext
import java.util.concurrent.Executor
import java.util.logging.Logger

/** Schedules events through [backends] by name; prepared events are stored per context. */
class EventScheduler(val backends: Map<String, BackendAdapter>, val workerQueue: Executor) {

    val events = HashMap<TransportContext, MutableList<Any?>>()

    companion object {
        val logger: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
