/*
 * A key may be a class or a single instance, so a failure disables either every use of the class
 * or just that one object.
 */
package app.crash

import android.util.Log
import java.util.Collections

/** Disables a class or an instance once it has thrown, and logs what it threw. */
object CrashGuard {

    val disabled: MutableSet<Any> = Collections.synchronizedSet(HashSet())

    fun isDisabled(o: Any): Boolean = disabled.contains(o)

    fun handleError(t: Throwable, o: Any) {
        disabled.add(o)
        Log.e("CrashGuard", "disabled " + o, t)
    }
}
