package app.metadata

import java.util.concurrent.atomic.AtomicMarkableReference

/** A session's user metadata: the [userId], written through the [dataBridge]. */
class UserMetadata(val userId: AtomicMarkableReference<String?>, val dataBridge: DataBridge)
