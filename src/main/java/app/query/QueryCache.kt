/*
 * buildClient turns settings into a database path: for example, project p and database db give
 * projects/p/databases/db.
 */
package app.query

/** Holds the shared client: the path of the database that [settings] name. */
class QueryCache(val settings: Map<String, String>) {

    var client: String? = null

    fun buildClient(settings: Map<String, String>): String =
        "projects/" + settings.getValue("project") + "/databases/" + settings.getValue("database")
}
