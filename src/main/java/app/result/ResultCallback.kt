/*
 * Gets null on success, or the exception that made the work fail.
 */
package app.result

fun interface ResultCallback {

    fun onResult(error: Exception?)
}
