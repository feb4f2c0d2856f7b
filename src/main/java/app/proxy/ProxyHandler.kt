/*
 * Every call on the proxy, whatever its method, records its arguments as one list, with a call
 * that has no arguments recorded as an empty list. It then runs the runnable and returns null.
 */
package app.proxy

import app.reflect.ReflectionInvoker
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/** A proxied listener: its arguments go to [invoker], then the runnable (mode 1) or array[0] (mode 2) runs. */
class ProxyHandler(val invoker: ReflectionInvoker, val payload: Any, val mode: Int) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        invoker.received.add(args?.toList() ?: emptyList())
        val runnable = if (mode == 1) payload else (payload as Array<*>)[0]
        (runnable as Runnable).run()
        return null
    }
}
