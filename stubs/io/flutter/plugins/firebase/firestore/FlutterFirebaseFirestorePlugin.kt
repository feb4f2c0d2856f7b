// Stand-in for the Flutter Firestore plugin, which no registry serves: answers from
// InMemoryFirestore.
package io.flutter.plugins.firebase.firestore

import J6.e_2
import com.google.firebase.firestore.InMemoryFirestore
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.AggregateQuery
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.AggregateQueryResponse
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.AggregateType
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.Result

@Suppress("UNCHECKED_CAST")
object FlutterFirebaseFirestorePlugin {

    /** Answers the data of the document at [path], or null when there is none. */
    fun Q(app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, path: String, result: Result<*>, options: GeneratedAndroidFirebaseFirestore.PigeonGetOptions) {
        (result as Result<Any?>).success(InMemoryFirestore.documents[path])
    }

    /** Answers each of [queries] over the documents of [query]'s collection. */
    fun M(query: e_2, source: GeneratedAndroidFirebaseFirestore.AggregateSource, queries: List<*>, result: Result<*>) {
        val answers = queries.map {
            val aggregate = it as AggregateQuery
            val value = when (aggregate.type) {
                AggregateType.COUNT -> InMemoryFirestore.count(query.collection)
                AggregateType.SUM -> InMemoryFirestore.sum(query.collection, aggregate.field!!)
                AggregateType.AVERAGE -> InMemoryFirestore.average(query.collection, aggregate.field!!)
            }
            AggregateQueryResponse(aggregate.type, aggregate.field, value)
        }
        (result as Result<Any?>).success(answers)
    }
}
