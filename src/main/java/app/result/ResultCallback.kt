package app.result

/**
 * Hears whether an event was scheduled: null, or what went wrong.
 */
fun interface ResultCallback {

    fun onResult(error: Exception?)
}
