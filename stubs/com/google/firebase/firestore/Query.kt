// Stand-in for firebase-firestore's Query, as the Flutter Firestore plugin hands it on: the
// collection it reads.
package com.google.firebase.firestore

/**
 * Holds only a collection, with no filters or ordering, unlike firebase-firestore's Query.
 */
class Query(val collection: String)
