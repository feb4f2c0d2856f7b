package app.query

/**
 * Holds the client that queries share; [settings] name the project and the database.
 */
class QueryCache(val settings: Map<String, String>) {

    var client: String? = null

    /** The client is the path of the database that the settings name. */
    fun buildClient(settings: Map<String, String>): String =
        "projects/" + settings.getValue("project") + "/databases/" + settings.getValue("database")
}
