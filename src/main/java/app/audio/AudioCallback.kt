/*
 * Receives the value passed to an audio release once that release is done.
 */
package app.audio

fun interface AudioCallback {

    fun onReleased(value: Any?)
}
