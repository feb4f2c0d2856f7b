// Stand-in for the Flutter Firestore plugin's query object: the collection it reads.
package J6

class e_2(val collection: String)
