package app.reflect

import java.lang.reflect.Method

object ReflectionUtils {

    /** Calls [method] on [instance], as a [targetType], with [args] and then the listener [proxy]. */
    fun invoke(targetType: Class<*>, method: Method, instance: Any?, args: Array<Any?>, proxy: Any): Any? =
        method.invoke(targetType.cast(instance), *args, proxy)
}
