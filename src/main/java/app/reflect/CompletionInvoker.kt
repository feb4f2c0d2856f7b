package app.reflect

import java.lang.reflect.Method

/** A [ReflectionInvoker] whose listener is a completion handler. */
class CompletionInvoker(proxyInterface: Class<*>, targetType: Class<*>, method: Method, instanceGetter: () -> Any?) :
    ReflectionInvoker(proxyInterface, targetType, method, instanceGetter) {

    /** The resolved arguments, or null when the holder lacks one of [items]. */
    fun resolveArgs(holder: ArgsHolder, items: List<*>): Array<Any?>? =
        if (holder.values.keys.containsAll(items)) argsResolver.resolve(holder, items) else null
}
