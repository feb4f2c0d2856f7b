/*
 * Wraps the scheduled executor service that jobs are submitted to.
 */
package app.scheduled

import java.util.concurrent.ScheduledExecutorService

class ScheduledTaskQueue(val tasks: ScheduledExecutorService)
