// Stand-in for the Flutter Firebase Analytics plugin, which no registry serves: keeps the user
// properties it is given.
package io.flutter.plugins.firebase.analytics

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.ConcurrentHashMap

class FlutterFirebaseAnalyticsPlugin {

    val userProperties = ConcurrentHashMap<String, String>()

    companion object {

        fun setUserProperty(plugin: FlutterFirebaseAnalyticsPlugin, name: String, value: String, source: TaskCompletionSource<Any>) {
            // Kept in the map only, not passed on to Firebase Analytics as the plugin does.
            plugin.userProperties[name] = value
            source.setResult(null)
        }
    }
}
