/*
 * Mapper turns a collection into the query target; Runner and ChannelPair carry the task that
 * yields the channel and the executors that the steps run on.
 */
package app.remote

import app.concurrent.TaskExecutors
import com.google.android.gms.tasks.Task
import com.google.firestore.v1.StructuredQuery
import com.google.firestore.v1.Target
import io.grpc.ManagedChannel

/** An active Firestore pipeline: query [mapper], gRPC [runner], and result [executors]. */
class Pipeline(val mapper: Mapper, val runner: Runner, val executors: TaskExecutors) {

    class Mapper(val collection: String) {

        /**
         * Example: client projects/p/databases/db and collection cities give the parent
         * projects/p/databases/db/documents and a query that selects from cities.
         */
        fun toTarget(client: String?): Target.QueryTarget {
            val from = StructuredQuery.CollectionSelector.newBuilder().setCollectionId(collection)
            return Target.QueryTarget.newBuilder()
                .setParent(client + "/documents")
                .setStructuredQuery(StructuredQuery.newBuilder().addFrom(from))
                .build()
        }
    }

    class Runner(val pair: ChannelPair, val callbacks: TaskExecutors)

    class ChannelPair(val channelTask: Task<ManagedChannel>, val executors: TaskExecutors)
}
