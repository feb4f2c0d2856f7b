/*
 * Computes one result for a session, given the session itself.
 */
package app.dispatch

fun interface SessionRequest {

    fun execute(session: Session): Any?
}
