/*
 * run acts only for tag 16 and onComplete ignores the tag, so one instance serves either as a
 * scheduler task or as a task listener. The listener path passes on a failed task's exception.
 * Otherwise it starts the ClientCall from the task and settles the source only in onClose: with
 * the list of all responses when the status is OK, or else with the status turned into an
 * exception that carries the trailers.
 */
package app.action

import app.events.EventScheduler
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.grpc.ClientCall
import io.grpc.Metadata
import io.grpc.Status

/**
 * 10: starts the call, sends [second] and collects the responses into the source [first].
 * 16: stores the event [second] for the context [first] in the scheduler [target].
 */
@Suppress("UNCHECKED_CAST")
class DeferredAction(val target: Any?, val first: Any?, val second: Any?, val tag: Int) : Runnable, OnCompleteListener<Any> {

    override fun run() {
        when (this.tag) {
            16 -> (this.target as EventScheduler).events.getOrPut(this.first as TransportContext) { ArrayList() }.add(this.second)
        }
    }

    override fun onComplete(task: Task<Any>) {
        val source = this.first as TaskCompletionSource<Any>
        if (!task.isSuccessful()) {
            source.setException(task.getException()!!)
            return
        }
        val call = task.getResult() as ClientCall<Any, Any>
        val responses = ArrayList<Any>()
        call.start(object : ClientCall.Listener<Any>() {
            override fun onMessage(message: Any) {
                responses.add(message)
            }

            override fun onClose(status: Status, trailers: Metadata) {
                if (status.isOk()) source.setResult(responses) else source.setException(status.asException(trailers))
            }
        }, Metadata())
        // Asks for any number of responses, because gRPC hands no messages to the listener until
        // some are requested.
        call.request(Int.MAX_VALUE)
        call.sendMessage(this.second)
        call.halfClose()
    }
}
