package app.dispatch

import java.util.Collections

/** Keeps what the requests dispatched for it gave back, in the order they finished. */
class Session {

    val results: MutableList<Any?> = Collections.synchronizedList(ArrayList())
}
