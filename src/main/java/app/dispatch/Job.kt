/*
 * A Runnable type for work that is submitted to task queues.
 */
package app.dispatch

fun interface Job : Runnable
