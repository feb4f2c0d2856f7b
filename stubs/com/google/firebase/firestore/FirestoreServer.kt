// Stand-in for the Firestore backend: an in-process gRPC server that answers
// google.firestore.v1.Firestore/RunAggregationQuery from InMemoryFirestore for one database.
package com.google.firebase.firestore

import app.proto.ProtoMarshaller
import com.google.firestore.v1.AggregationResult
import com.google.firestore.v1.RunAggregationQueryRequest
import com.google.firestore.v1.RunAggregationQueryResponse
import com.google.firestore.v1.StructuredAggregationQuery.Aggregation.OperatorCase
import com.google.firestore.v1.Value
import com.google.protobuf.NullValue
import io.grpc.MethodDescriptor
import io.grpc.Server
import io.grpc.ServerServiceDefinition
import io.grpc.Status
import io.grpc.inprocess.InProcessServerBuilder
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver

object FirestoreServer {

    private val method = MethodDescriptor.newBuilder<RunAggregationQueryRequest, RunAggregationQueryResponse>()
        .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
        .setFullMethodName(MethodDescriptor.generateFullMethodName("google.firestore.v1.Firestore", "RunAggregationQuery"))
        .setRequestMarshaller(ProtoMarshaller(RunAggregationQueryRequest.getDefaultInstance()))
        .setResponseMarshaller(ProtoMarshaller(RunAggregationQueryResponse.getDefaultInstance()))
        .build()

    /** Serves [database] ("projects/P/databases/D") under the in-process [name]. */
    fun start(name: String, database: String): Server {
        val service = ServerServiceDefinition.builder("google.firestore.v1.Firestore")
            .addMethod(method, ServerCalls.asyncServerStreamingCall { request, responses -> answer(database, request, responses) })
            .build()
        return InProcessServerBuilder.forName(name).directExecutor().addService(service).build().start()
    }

    private fun answer(database: String, request: RunAggregationQueryRequest, responses: StreamObserver<RunAggregationQueryResponse>) {
        if (!request.parent.startsWith(database + "/documents")) {
            responses.onError(Status.NOT_FOUND.withDescription("No database for " + request.parent).asRuntimeException())
            return
        }
        val query = request.structuredAggregationQuery
        val collection = query.structuredQuery.getFrom(0).collectionId
        val result = AggregationResult.newBuilder()
        for (aggregation in query.aggregationsList) {
            val value = when (aggregation.operatorCase) {
                OperatorCase.SUM -> InMemoryFirestore.sum(collection, aggregation.sum.field.fieldPath)
                OperatorCase.AVG -> InMemoryFirestore.average(collection, aggregation.avg.field.fieldPath)
                else -> InMemoryFirestore.count(collection)
            }
            result.putAggregateFields(aggregation.alias, toValue(value))
        }
        responses.onNext(RunAggregationQueryResponse.newBuilder().setResult(result).build())
        responses.onCompleted()
    }

    private fun toValue(value: Number?): Value = when (value) {
        null -> Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build()
        is Long -> Value.newBuilder().setIntegerValue(value).build()
        else -> Value.newBuilder().setDoubleValue(value.toDouble()).build()
    }
}
