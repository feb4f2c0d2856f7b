// Stand-in for firebase-firestore's FirebaseFirestoreException, which no registry serves.
package com.google.firebase.firestore

import app.aggregate.FirestoreErrorCode

/**
 * Unlike firebase-firestore, code is app.aggregate's FirestoreErrorCode, not the nested
 * FirebaseFirestoreException.Code enum.
 */
class FirebaseFirestoreException(message: String, val code: FirestoreErrorCode) : Exception(message)
