// Stand-in for the Flutter Firestore plugin, which no registry serves: answers from
// InMemoryFirestore.
package io.flutter.plugins.firebase.firestore

import com.google.firebase.firestore.InMemoryFirestore
import com.google.firebase.firestore.Query
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.AggregateQuery
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.AggregateType
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.Result

@Suppress("UNCHECKED_CAST")
object FlutterFirebaseFirestorePlugin {

    /**
     * app and options are ignored, and the raw field map, or null for a missing path, is answered
     * instead of a document snapshot.
     */
    fun getDocument(app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, path: String, result: Result<*>, options: GeneratedAndroidFirebaseFirestore.PigeonGetOptions) {
        (result as Result<Any?>).success(InMemoryFirestore.documents[path])
    }

    fun aggregateQuery(query: Query, source: GeneratedAndroidFirebaseFirestore.AggregateSource, queries: List<*>, result: Result<*>) {
        val answers = queries.map {
            val aggregate = it as AggregateQuery
            when (aggregate.type) {
                AggregateType.COUNT -> InMemoryFirestore.count(query.collection)
                AggregateType.SUM -> InMemoryFirestore.sum(query.collection, aggregate.field!!)
                AggregateType.AVERAGE -> InMemoryFirestore.average(query.collection, aggregate.field!!)
            }
        }
        (result as Result<Any?>).success(answers)
    }
}
