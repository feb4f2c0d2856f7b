/*
 * Caches the aggregation method descriptor; @Volatile makes a value written on one thread visible
 * to other threads.
 */
package app.grpc

import com.google.firestore.v1.RunAggregationQueryRequest
import com.google.firestore.v1.RunAggregationQueryResponse
import io.grpc.MethodDescriptor

object FirestoreStubs {

    @Volatile
    var descriptor: MethodDescriptor<RunAggregationQueryRequest, RunAggregationQueryResponse>? = null
}
