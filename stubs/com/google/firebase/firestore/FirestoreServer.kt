// Stand-in for the Firestore backend: an in-process gRPC server that answers
// google.firestore.v1.Firestore/RunAggregationQuery from InMemoryFirestore for one database.
package com.google.firebase.firestore

import app.proto.ProtoMarshaller
import com.google.firestore.v1.*
import com.google.firestore.v1.StructuredAggregationQuery.Aggregation.OperatorCase
import com.google.protobuf.NullValue
import io.grpc.*
import io.grpc.inprocess.InProcessServerBuilder
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver

object FirestoreServer {

    fun start(name: String, database: String): Server {
        val method = MethodDescriptor.newBuilder(ProtoMarshaller(RunAggregationQueryRequest.getDefaultInstance()),
            ProtoMarshaller(RunAggregationQueryResponse.getDefaultInstance()))
            .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
            .setFullMethodName("google.firestore.v1.Firestore/RunAggregationQuery")
            .build()
        val service = ServerServiceDefinition.builder("google.firestore.v1.Firestore")
            .addMethod(method, ServerCalls.asyncServerStreamingCall { request, responses -> answer(database, request, responses) })
            .build()
        return InProcessServerBuilder.forName(name).directExecutor().addService(service).build().start()
    }

    private fun answer(database: String, request: RunAggregationQueryRequest, responses: StreamObserver<RunAggregationQueryResponse>) {
        if (!request.parent.startsWith(database + "/documents")) {
            return responses.onError(Status.NOT_FOUND.withDescription("No database for " + request.parent).asException())
        }
        val query = request.structuredAggregationQuery
        // Only the first from clause's collection is read, and the query's filters are ignored,
        // unlike Firestore, which aggregates just the documents the structured query matches.
        val collection = query.structuredQuery.getFrom(0).collectionId
        val result = AggregationResult.newBuilder()
        for (aggregation in query.aggregationsList) {
            val value = when (aggregation.operatorCase) {
                OperatorCase.SUM -> InMemoryFirestore.sum(collection, aggregation.sum.field.fieldPath)
                OperatorCase.AVG -> InMemoryFirestore.average(collection, aggregation.avg.field.fieldPath)
                else -> InMemoryFirestore.count(collection)
            }
            result.putAggregateFields(aggregation.alias, when (value) {
                null -> Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build()
                is Long -> Value.newBuilder().setIntegerValue(value).build()
                else -> Value.newBuilder().setDoubleValue(value.toDouble()).build()
            })
        }
        // The response carries no read time, unlike Firestore, which sets one.
        responses.onNext(RunAggregationQueryResponse.newBuilder().setResult(result).build())
        responses.onCompleted()
    }
}
