/*
 * Wraps one Executor so it can be passed around as a single typed value.
 */
package app.concurrent

import java.util.concurrent.Executor

class TaskExecutors(val executor: Executor)
