package app.model

import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the model registered for a task. A model maps keywords to labels: a row gets the label of
 * the first keyword its text contains, or "other".
 */
object Predictor {

    val models = ConcurrentHashMap<Int, Map<String, String>>()

    /** One label per row, or null when no model is registered for [task]. */
    fun predict(task: Int, dense: Array<FloatArray>, texts: Array<String>): Array<String>? {
        val model = models[task] ?: return null
        return Array(texts.size) { row ->
            model.entries.firstOrNull { texts[row].contains(it.key) }?.value ?: "other"
        }
    }
}
