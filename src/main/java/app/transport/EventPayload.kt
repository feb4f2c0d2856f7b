/*
 * An event's name and its bytes, as they are handed to a backend.
 */
package app.transport

class EventPayload(val name: String, val bytes: ByteArray)
