// Stand-in for the Flutter Firebase Core plugin, which no registry serves: keeps the apps it
// initialises, by name.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.ConcurrentHashMap

class FlutterFirebaseCorePlugin {

    val apps = ConcurrentHashMap<String, GeneratedAndroidFirebaseCore.CoreInitializeResponse>()

    companion object {

        fun initializeApp(plugin: FlutterFirebaseCorePlugin, options: GeneratedAndroidFirebaseCore.CoreFirebaseOptions, name: String, source: TaskCompletionSource<Any>) {
            val app = GeneratedAndroidFirebaseCore.CoreInitializeResponse(name, options)
            // Only recorded in the map; no FirebaseApp is initialised, unlike the plugin.
            plugin.apps[name] = app
            source.setResult(app)
        }
    }
}
