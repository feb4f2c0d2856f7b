package app.queue

import java.util.concurrent.ExecutorService

/**
 * A queue whose jobs run on [tasks].
 */
class TaskQueue(val tasks: ExecutorService)
