package app.remote

import app.concurrent.TaskExecutors
import com.google.android.gms.tasks.Task
import com.google.firestore.v1.StructuredQuery
import com.google.firestore.v1.Target
import io.grpc.ManagedChannel

/**
 * What an active Firestore pipeline runs a query with: the [mapper] that turns the query into a
 * target, the gRPC [runner], and the [executors] that results are mapped on.
 */
class Pipeline(val mapper: Mapper, val runner: Runner, val executors: TaskExecutors) {

    /** Maps a query over [collection] to the target that the client sends. */
    class Mapper(val collection: String) {

        fun toTarget(client: String?): Target.QueryTarget {
            val from = StructuredQuery.CollectionSelector.newBuilder().setCollectionId(collection)
            return Target.QueryTarget.newBuilder()
                .setParent(client + "/documents")
                .setStructuredQuery(StructuredQuery.newBuilder().addFrom(from))
                .build()
        }
    }

    /** The channel and the executors that calls are made and answered on. */
    class Runner(val pair: ChannelPair, val callbacks: TaskExecutors)

    class ChannelPair(val c: Task<ManagedChannel>, val d: TaskExecutors)
}
