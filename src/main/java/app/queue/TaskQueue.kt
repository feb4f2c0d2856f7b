/*
 * Wraps the executor service that jobs are submitted to.
 */
package app.queue

import java.util.concurrent.ExecutorService

class TaskQueue(val tasks: ExecutorService)
