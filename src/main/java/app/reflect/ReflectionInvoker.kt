package app.reflect

import java.lang.reflect.Method

/**
 * Calls [method] of [targetType] reflectively with resolved arguments and a proxy of the listener
 * [proxyInterface]; the arguments the listener is called with are kept in [received].
 */
open class ReflectionInvoker(
    val proxyInterface: Class<*>,
    val targetType: Class<*>,
    val method: Method,
    private val instanceGetter: () -> Any?,
) {

    val argsResolver = ArgsResolver

    val received: MutableList<List<Any?>> = ArrayList()

    /** The object the method is called on; the getter may throw. */
    val instance: Any?
        get() = instanceGetter()
}
