package app.audio

/** Hears, on its Handler's thread, that an AudioTrack release has finished. */
fun interface AudioCallback {

    fun onReleased(value: Any?)
}
