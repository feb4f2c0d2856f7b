// Stand-in for the Flutter Firebase Core plugin's generated messages, which no registry serves.
package io.flutter.plugins.firebase.core

class GeneratedAndroidFirebaseCore {

    /**
     * Only three fields, unlike the generated class, which has more, such as messagingSenderId.
     */
    class CoreFirebaseOptions(val apiKey: String, val appId: String, val projectId: String)

    class CoreInitializeResponse(val name: String, val options: CoreFirebaseOptions)
}
