package jetbrains.youtrack.maintenance.rest

import jetbrains.exodus.core.execution.JobProcessor

/**
 * Total backlog is pending jobs plus pending timed jobs.
 */
private fun JobProcessor.getJobs(): Int {
    return pendingJobs() + pendingTimedJobs()
}
