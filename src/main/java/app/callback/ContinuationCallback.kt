/*
 * Serves two steps of an aggregation. Tag 21 opens a ClientCall on the channel a task produced and
 * wraps it in an already completed Task. Any other tag folds the responses into one map keyed by
 * the caller's aliases.
 */
package app.callback

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firestore.v1.RunAggregationQueryResponse
import com.google.firestore.v1.Value
import io.grpc.CallOptions
import io.grpc.ManagedChannel
import io.grpc.MethodDescriptor

/** 21: a call on the channel for the descriptor [first]. 20: responses mapped to the aliases in [first]. */
@Suppress("UNCHECKED_CAST")
class ContinuationCallback<R>(val tag: Int, val target: Any?, val first: Any?) : Continuation<Any, R> {

    override fun then(task: Task<Any>): R {
        when (this.tag) {
            21 -> {
                val channel = task.getResult() as ManagedChannel
                return Tasks.forResult(channel.newCall(this.first as MethodDescriptor<Any, Any>, CallOptions.DEFAULT)) as R
            }

            else -> {
                // Maps each server key to a caller alias; getValue throws NoSuchElementException
                // for a key that is missing from this map.
                val aliases = this.first as Map<String, String>
                val results = HashMap<String, Any?>()
                for (response in task.getResult() as List<RunAggregationQueryResponse>) {
                    for ((key, value) in response.getResult().getAggregateFieldsMap()) {
                        // Integers come back as Long, doubles as Double and any other type as
                        // null; a key repeated in a later response overwrites the earlier value.
                        results[aliases.getValue(key)] = when (value.getValueTypeCase()) {
                            Value.ValueTypeCase.INTEGER_VALUE -> value.getIntegerValue()
                            Value.ValueTypeCase.DOUBLE_VALUE -> value.getDoubleValue()
                            else -> null
                        }
                    }
                }
                return results as R
            }
        }
    }
}
