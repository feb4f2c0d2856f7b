package app.dispatch

/**
 * A unit of work that the caller submits to a task queue.
 */
fun interface Job : Runnable
