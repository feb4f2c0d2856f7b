/*
 * Passes a task's outcome on to [source]: a success sets its result, null included, and a failure
 * sets its exception.
 */
package app.query

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource

class TaskResultListener(val source: TaskCompletionSource<Any>) : OnSuccessListener<Any?>, OnFailureListener {

    override fun onSuccess(result: Any?) {
        source.setResult(result)
    }

    override fun onFailure(exception: Exception) {
        source.setException(exception)
    }
}
