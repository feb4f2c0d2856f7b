/*
 * Count, sum and average specs differ only in type and field path, and a count carries an empty
 * path; AggregateSpecs is a plain list copy of the specs it is given.
 */
package app.aggregate

/** One aggregation that a caller asks for, answered under [alias]. */
open class AggregateSpec(val alias: String, private val field: String) {

    fun fieldPath(): String = field
}

class CountSpec(alias: String) : AggregateSpec(alias, "")

class SumSpec(alias: String, field: String) : AggregateSpec(alias, field)

class AvgSpec(alias: String, field: String) : AggregateSpec(alias, field)

class AggregateSpecs(specs: Collection<AggregateSpec>) : ArrayList<AggregateSpec>(specs)

enum class FirestoreErrorCode {
    UNAVAILABLE,
}
