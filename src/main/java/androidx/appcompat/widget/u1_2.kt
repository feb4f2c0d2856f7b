package androidx.appcompat.widget

import app.metadata.DataBridge
import java.util.concurrent.atomic.AtomicMarkableReference

/** A session's user metadata: the user id in [y], written through the [b] bridge. */
class u1_2(val y: AtomicMarkableReference<String?>, val b: DataBridge)
