/*
 * Keeps the runner's state in a holder whose volatile state says whether a pipeline is active.
 */
package app.query

class FirestoreRunner(val pipelineHolder: Holder) {

    class Holder(@Volatile var state: State)

    class State(val active: Boolean, val pipeline: Any?)
}
