// Stand-in for a Firestore database: documents by path ("cities/SF"), read by the Flutter
// Firestore plugin stand-in and by the gRPC stand-in server.
package com.google.firebase.firestore

import java.util.concurrent.ConcurrentHashMap

object InMemoryFirestore {

    val documents = ConcurrentHashMap<String, Map<String, Any?>>()

    fun count(collection: String): Long = documentsIn(collection).size.toLong()

    fun sum(collection: String, field: String): Number {
        val values = numbers(collection, field)
        // An integer sum that overflows wraps here, unlike Firestore, which then answers with a
        // double.
        return if (values.all { it is Long || it is Int }) values.sumOf { it.toLong() } else values.sumOf { it.toDouble() }
    }

    fun average(collection: String, field: String): Double? {
        val values = numbers(collection, field)
        return if (values.isEmpty()) null else values.sumOf { it.toDouble() } / values.size
    }

    private fun numbers(collection: String, field: String): List<Number> = documentsIn(collection).mapNotNull { it[field] as? Number }

    private fun documentsIn(collection: String): List<Map<String, Any?>> =
        documents.filterKeys { it.substringBeforeLast('/') == collection }.values.toList()
}
