package app.reflect

/**
 * The values that a reflective call's arguments are resolved from, by name.
 */
class ArgsHolder(val values: Map<String, Any?>)

object ArgsResolver {

    /** The holder's values for the names in [items], null where it has none. */
    fun resolve(holder: ArgsHolder, items: List<*>): Array<Any?> = Array(items.size) { holder.values[items[it]] }
}
