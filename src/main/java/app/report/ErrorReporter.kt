/*
 * Logs at error level, appending ": " and extra only when extra is not null.
 */
package app.report

import android.util.Log

class ErrorReporter {

    val logger = Logger()

    class Logger {

        fun error(tag: String, message: String, extra: Any?) {
            Log.e(tag, if (extra == null) message else message + ": " + extra)
        }
    }
}
