/*
 * Casts the instance to targetType and passes the proxy as the last argument.
 */
package app.reflect

import java.lang.reflect.Method

object ReflectionUtils {

    fun invoke(targetType: Class<*>, method: Method, instance: Any?, args: Array<Any?>, proxy: Any): Any? =
        method.invoke(targetType.cast(instance), *args, proxy)
}
