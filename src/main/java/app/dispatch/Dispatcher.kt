/*
 * dispatch returns at once; the request's result is appended to the session's results later, on
 * the executor thread.
 */
package app.dispatch

import java.util.concurrent.ExecutorService

/** Runs a caller's [SessionRequest] for a [Session] on an executor. */
class Dispatcher {

    fun dispatch(request: SessionRequest, executor: ExecutorService, session: Session) {
        executor.execute { session.results.add(request.execute(session)) }
    }
}
