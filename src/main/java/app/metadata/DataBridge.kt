/*
 * Each write creates the session's folder if needed and replaces one JSON file in it, named for
 * the kind of data it holds.
 */
package app.metadata

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** Writes a session's user metadata as JSON files in its folder under [folder]. */
class DataBridge(val folder: File) {

    fun writeReference(sessionId: String, userId: String?) {
        // org.json drops a key that is put with null, so a null userId writes an empty object.
        write(sessionId, "user", JSONObject().put("userId", userId).toString())
    }

    fun writeMap(sessionId: String, keys: Map<*, *>, internal: Boolean) {
        // internal selects internal-keys.json; otherwise the file is keys.json.
        write(sessionId, if (internal) "internal-keys" else "keys", JSONObject(keys).toString())
    }

    fun writeList(sessionId: String, rollouts: List<*>) {
        write(sessionId, "rollouts", JSONArray(rollouts).toString())
    }

    private fun write(sessionId: String, name: String, json: String) {
        val dir = File(folder, sessionId)
        dir.mkdirs()
        File(dir, name + ".json").writeText(json)
    }
}
