package app.text

import java.util.concurrent.ConcurrentHashMap

/** Keeps the last label recorded for each view path. */
object TextResults {

    val labels = ConcurrentHashMap<String, String>()

    fun record(pathId: String, label: String) {
        labels[pathId] = label
    }
}
