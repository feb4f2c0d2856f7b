/*
 * instance runs instanceGetter on every read, so a getter that throws fails where the instance is
 * read, not when the invoker is built.
 */
package app.reflect

import java.lang.reflect.Method

/** Calls [method] with resolved arguments and a [proxyInterface] listener, whose calls go to [received]. */
open class ReflectionInvoker(
    val proxyInterface: Class<*>,
    val targetType: Class<*>,
    val method: Method,
    private val instanceGetter: () -> Any?,
) {

    val argsResolver = ArgsResolver

    val received: MutableList<List<Any?>> = ArrayList()

    val instance: Any?
        get() = instanceGetter()
}
