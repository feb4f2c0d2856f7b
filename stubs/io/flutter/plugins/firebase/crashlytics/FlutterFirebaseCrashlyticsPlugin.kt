// Stand-in for the Flutter Firebase Crashlytics plugin, which no registry serves: records the
// errors it is given.
package io.flutter.plugins.firebase.crashlytics

import android.os.Handler
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Collections

class FlutterFirebaseCrashlyticsPlugin {

    val recorded: MutableList<Map<*, *>> = Collections.synchronizedList(ArrayList())

    companion object {

        fun recordError(plugin: FlutterFirebaseCrashlyticsPlugin, arguments: Map<*, *>, handler: Handler, source: TaskCompletionSource<Any?>) {
            handler.post {
                try {
                    requireNotNull(arguments["exception"]) { "No exception to record" }
                    // Stored as a copy only, not sent to Crashlytics as the plugin does.
                    plugin.recorded.add(HashMap(arguments))
                    source.setResult(null)
                } catch (exception: Exception) {
                    source.setException(exception)
                }
            }
        }
    }
}
