/*
 * Gives the name of the first locale in the configuration.
 */
package app.util

import android.content.Context

object Locales {

    fun localeName(context: Context): String = context.resources.configuration.locales.get(0).toString()
}
