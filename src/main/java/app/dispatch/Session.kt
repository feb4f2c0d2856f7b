/*
 * Collects request results in a synchronized list, so executor threads can append to it.
 */
package app.dispatch

import java.util.Collections

class Session {

    val results: MutableList<Any?> = Collections.synchronizedList(ArrayList())
}
