/*
 * Returns null when the task has no model; otherwise each text gets the label of the first key, in
 * the map's order, that the text contains.
 */
package app.model

import java.util.concurrent.ConcurrentHashMap

/** Runs the keyword-to-label model registered for a task; "other" when no keyword matches. */
object Predictor {

    val models = ConcurrentHashMap<Int, Map<String, String>>()

    fun predict(task: Int, dense: Array<FloatArray>, texts: Array<String>): Array<String>? {
        val model = models[task] ?: return null
        return Array(texts.size) { row ->
            model.entries.firstOrNull { texts[row].contains(it.key) }?.value ?: "other"
        }
    }
}
