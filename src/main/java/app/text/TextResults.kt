/*
 * Maps a path id to its predicted label; a later record for the same id replaces the earlier one.
 */
package app.text

import java.util.concurrent.ConcurrentHashMap

object TextResults {

    val labels = ConcurrentHashMap<String, String>()

    fun record(pathId: String, label: String) {
        labels[pathId] = label
    }
}
