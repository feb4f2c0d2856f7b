// Stand-in for the Flutter Firestore plugin's generated messages, which no registry serves.
package io.flutter.plugins.firebase.firestore

class GeneratedAndroidFirebaseFirestore {

    class FirestorePigeonFirebaseApp(val appName: String)

    /**
     * Empty, unlike the generated class, which carries source and serverTimestampBehavior.
     */
    class PigeonGetOptions

    enum class AggregateSource { SERVER }

    enum class AggregateType { COUNT, SUM, AVERAGE }

    class AggregateQuery(val type: AggregateType, val field: String?)

    fun interface Result<T> {
        fun success(result: T)
    }
}
