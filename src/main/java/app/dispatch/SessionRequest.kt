package app.dispatch

/** A request that the caller hands to [Dispatcher]; what it returns is kept by the session. */
fun interface SessionRequest {

    fun execute(session: Session): Any?
}
