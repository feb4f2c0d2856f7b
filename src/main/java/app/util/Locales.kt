package app.util

import android.content.Context

object Locales {

    /** The name of the context's first locale, such as en_US. */
    fun localeName(context: Context): String = context.resources.configuration.locales.get(0).toString()
}
