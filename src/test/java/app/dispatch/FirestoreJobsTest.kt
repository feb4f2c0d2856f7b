/*
 * Runs aggregations with tag 3 against an in-process gRPC server that answers for
 * projects/p/databases/db over the in-memory documents. It also exercises the plugin's get path
 * (tag 10) and its aggregate path (tag 11). The store holds two cities, one with a Long pop and
 * one with a Double pop, plus a town that a query on cities must skip.
 */
package app.dispatch

import app.aggregate.*
import app.concurrent.TaskExecutors
import app.query.*
import app.remote.Pipeline
import com.google.android.gms.tasks.*
import com.google.firebase.firestore.*
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.*
import io.grpc.*
import io.grpc.inprocess.InProcessChannelBuilder
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirestoreJobsTest {

    @Before
    fun store() {
        InMemoryFirestore.documents.clear()
        InMemoryFirestore.documents["cities/SF"] = mapOf("pop" to 800L)
        InMemoryFirestore.documents["cities/LA"] = mapOf("pop" to 400.0)
        InMemoryFirestore.documents["towns/X"] = mapOf("pop" to 5L)
    }

    private fun aggregate(specs: List<AggregateSpec>, database: String = "db", active: Boolean = true): Task<Any> {
        val settings = mapOf("project" to "p", "database" to database, "server" to "firestore")
        // The server accepts only this database path, so a different database setting is refused.
        val server = FirestoreServer.start(settings.getValue("server"), "projects/p/databases/db")
        val channel = InProcessChannelBuilder.forName(settings.getValue("server")).directExecutor().build()
        try {
            // Runs callbacks on the calling thread, so each step goes on without switching
            // threads.
            val direct = TaskExecutors(Runnable::run)
            val pipeline = Pipeline(Pipeline.Mapper("cities"), Pipeline.Runner(Pipeline.ChannelPair(Tasks.forResult(channel), direct), direct), direct)
            val source = TaskCompletionSource<Any>()
            val runner = FirestoreRunner(FirestoreRunner.Holder(FirestoreRunner.State(active, pipeline)))
            DispatchRunnable(runner, QueryCache(settings), AggregateSpecs(specs), source, 3).run()
            // The result arrives through the call's listener, so the task is polled until it is
            // complete.
            waitFor { source.task.isComplete }
            return source.task
        } finally {
            channel.shutdownNow()
            server.shutdownNow()
        }
    }

    @Test
    fun aggregationIsAnsweredUnderTheCallersAliases() {
        // The second "a" is not sent, so "a" stays the count.
        val task = aggregate(listOf(CountSpec("a"), SumSpec("b", "pop"), SumSpec("a", "pop"), AvgSpec("c", "pop")))
        // The count over SF and LA is 2, the sum of 800 and 400.0 is 1200.0 and the average is
        // 600.0; the town is left out.
        assertEquals(mapOf("a" to 2L, "b" to 1200.0, "c" to 600.0), task.result)
    }

    @Test
    fun aggregationFailures() {
        // A spec that is none of the three subclasses makes run throw at once, inside this call.
        val unsupported = runCatching { aggregate(listOf(AggregateSpec("x", "pop"))) }.exceptionOrNull()
        assertEquals("Unsupported aggregation", unsupported!!.message)
        val inactive = aggregate(listOf(CountSpec("n")), active = false).exception as FirebaseFirestoreException
        assertEquals(FirestoreErrorCode.UNAVAILABLE, inactive.code)
        // QueryCache builds projects/p/databases/other, which the server answers with NOT_FOUND;
        // that status reaches the task as the StatusException made in onClose.
        val refused = aggregate(listOf(CountSpec("n")), database = "other")
        assertFalse(refused.isSuccessful)
        assertEquals(Status.Code.NOT_FOUND, (refused.exception as StatusException).status.code)
    }

    @Test
    fun pluginGetsTheDocumentAtAPath() {
        val answers = ArrayList<Any?>()
        // A path with no document gives null, not an error.
        for (path in listOf("cities/SF", "cities/NY")) {
            DispatchRunnable(FirestorePigeonFirebaseApp("app"), path, Result<Any?> { answers.add(it) }, PigeonGetOptions(), 10).run()
        }
        assertEquals(listOf(InMemoryFirestore.documents["cities/SF"], null), answers)
    }

    @Test
    fun pluginRunsAggregatesOverItsQuery() {
        val queries = listOf(AggregateQuery(AggregateType.COUNT, null), AggregateQuery(AggregateType.SUM, "pop"), AggregateQuery(AggregateType.AVERAGE, "pop"))
        var answer: List<*>? = null
        DispatchRunnable(Query("cities"), AggregateSource.SERVER, queries, Result<List<*>> { answer = it }, 11).run()
        // The answers come back in the same order as the queries.
        assertEquals(listOf(2L, 1200.0, 600.0), answer)
    }
}
