/*
 * The classifier's text input is the language, a space, then the first maxLength characters in
 * lower case. handlePrediction logs the label, the text and the features under the TextFeatures
 * tag.
 */
package app.text

import android.util.Log
import org.json.JSONObject
import java.util.Locale

/** Builds what the model reads from a clicked view, and hands predicted events on. */
object TextFeatures {

    /** The view's width and height, or null when its JSON lacks either. */
    fun denseFeatures(lang: String, payload: JSONObject): FloatArray? {
        if (!payload.has("width") || !payload.has("height")) {
            return null
        }
        return floatArrayOf(payload.getDouble("width").toFloat(), payload.getDouble("height").toFloat())
    }

    /**
     * Example: "Buy now" with maxLength 20 and lang "en" gives "en buy now"; with maxLength 3 it
     * gives "en buy".
     */
    fun textFeatures(text: String, maxLength: Int, lang: String): String =
        lang + " " + text.take(maxLength).lowercase(Locale.ROOT)

    fun handlePrediction(label: String, text: String, feats: FloatArray) {
        Log.i("TextFeatures", "predicted " + label + " for \"" + text + "\" " + feats.contentToString())
    }
}
