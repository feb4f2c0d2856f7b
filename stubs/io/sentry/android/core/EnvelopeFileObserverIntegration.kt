// Stand-in for sentry-android's EnvelopeFileObserverIntegration, with the member called here:
// watches the outbox folder and captures each envelope written there.
package io.sentry.android.core

import android.os.FileObserver
import io.sentry.IScopes
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import java.io.File

/**
 * Watches the given folder for files closed after writing, reads each with the options' envelope
 * reader, and captures every envelope that parses through the scopes.
 */
class EnvelopeFileObserverIntegration {

    var observer: EnvelopeFileObserver? = null

    class EnvelopeFileObserver(val path: String, val scopes: IScopes, val options: SentryOptions) :
        FileObserver(File(path), CLOSE_WRITE) {

        override fun onEvent(event: Int, file: String?) {
            val envelope = File(path, file ?: return).inputStream().use { options.envelopeReader.read(it) }
            if (envelope != null) {
                scopes.captureEnvelope(envelope)
            }
        }
    }

    companion object {

        fun startOutboxObserver(integration: EnvelopeFileObserverIntegration, scopes: IScopes, options: SentryOptions, path: String) {
            options.logger.log(SentryLevel.DEBUG, "Registering EnvelopeFileObserverIntegration for path: %s", path)
            val observer = EnvelopeFileObserver(path, scopes, options)
            observer.startWatching()
            integration.observer = observer
        }
    }
}
