package app.core

import android.content.Context

/** The application's context, set at start. */
object AppContext {

    private var context: Context? = null

    fun set(context: Context) {
        this.context = context
    }

    fun get(): Context = context!!
}
