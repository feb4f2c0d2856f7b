/*
 * Holds the application Context; get throws NullPointerException until set has run.
 */
package app.core

import android.content.Context

object AppContext {

    private var context: Context? = null

    fun set(context: Context) {
        this.context = context
    }

    fun get(): Context = context!!
}
