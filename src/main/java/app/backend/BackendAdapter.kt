/*
 * Turns an event payload into what is stored for a transport context.
 */
package app.backend

import app.transport.EventPayload

fun interface BackendAdapter {

    fun prepare(payload: EventPayload): Any?
}
