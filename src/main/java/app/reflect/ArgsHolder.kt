package app.reflect

/** The values that reflective calls' arguments are resolved from, by name. */
class ArgsHolder(val values: Map<String, Any?>)

object ArgsResolver {

    fun resolve(holder: ArgsHolder, items: List<*>): Array<Any?> = Array(items.size) { holder.values[items[it]] }
}
