package app.proxy

import app.reflect.ReflectionInvoker
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Handles calls to a proxied listener: the call's arguments go to the [invoker], then the
 * runnable in [payload] runs (mode 1: the payload is the Runnable; mode 2: a one-element array
 * holding it).
 */
class ProxyHandler(val invoker: ReflectionInvoker, val payload: Any, val mode: Int) : InvocationHandler {

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        invoker.received.add(args?.toList() ?: emptyList())
        val runnable = if (mode == 1) payload else (payload as Array<*>)[0]
        (runnable as Runnable).run()
        return null
    }
}
