package app.scheduled

import java.util.concurrent.ScheduledExecutorService

/**
 * A queue whose jobs run on the scheduled executor [tasks].
 */
class ScheduledTaskQueue(val tasks: ScheduledExecutorService)
