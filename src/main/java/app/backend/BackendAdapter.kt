package app.backend

import app.transport.EventPayload

/** A transport backend: turns an event into what it sends. */
fun interface BackendAdapter {

    fun prepare(payload: EventPayload): Any?
}
