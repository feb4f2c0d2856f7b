/*
 * resolve maps each item, in order, to its value, or to null when the key is absent.
 */
package app.reflect

class ArgsHolder(val values: Map<String, Any?>)

object ArgsResolver {

    fun resolve(holder: ArgsHolder, items: List<*>): Array<Any?> = Array(items.size) { holder.values[items[it]] }
}
