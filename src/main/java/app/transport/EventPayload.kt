package app.transport

/** An event to send, named [name], with its encoded [bytes]. */
class EventPayload(val name: String, val bytes: ByteArray)
