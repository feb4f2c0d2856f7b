package app.query

/** Runs Firestore queries through the pipeline that [pipelineHolder] holds while it is active. */
class FirestoreRunner(val pipelineHolder: Holder) {

    class Holder(@Volatile var state: State)

    class State(val active: Boolean, val pipeline: Any?)
}
