/*
 * Inside the lambda, this is the SynchronizedExecutor, so commands run one at a time even on an
 * executor with many threads.
 */
package app.sync

import java.util.concurrent.Executor

/** Runs its tasks on [executor], one at a time. */
class SynchronizedExecutor(val executor: Executor) : Executor {

    override fun execute(command: Runnable) {
        executor.execute { synchronized(this) { command.run() } }
    }
}
