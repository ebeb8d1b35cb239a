/*
 * Exposes the scheduler's job processor over JMX as three counters and two operations that print
 * busy threads and queued jobs, one per line. Each call reads live state from the shared
 * quartzJobProcessor, so every value is a fresh snapshot.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.youtrack.scheduling.quartzJobProcessor

import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@ManagedResource(description = "Scheduler diagnostics")
@Component("Scheduler")
class SchedulerTelemetry {

    @ManagedAttribute
    fun getThreadCount(): Int {
        return quartzJobProcessor.threadCount
    }

    @ManagedAttribute
    fun getActiveThreadCount(): Int {
        // Only non-null slots of currentJobs are counted as active.
        return quartzJobProcessor.currentJobs.count { it != null }
    }

    @ManagedAttribute
    fun getPendingJobs(): Int {
        return quartzJobProcessor.pendingJobs()
    }

    @ManagedOperation(description = "Print information about busy quartzJobProcessor threads")
    fun getCurrentJobs(): String {
        val sb = StringBuilder()
        for (job in quartzJobProcessor.currentJobs) {
            // Skips empty slots and jobs with no executing thread, so this list can be shorter
            // than getActiveThreadCount.
            val executingThread = job?.executingThread ?: continue
            sb.append(executingThread).append(" --> ").append(job).append('\n')
        }
        return sb.toString()
    }

    @ManagedOperation(description = "List all jobs queued to quartzJobProcessor")
    fun getQueuedJobs(): String {
        val sb = StringBuilder()
        quartzJobProcessor.forEachSubProcessor { processor ->
            sb.append(processor).append(": \n")
            val queue = processor.pendingJobs
            // Each queue stays locked while it is iterated and is unlocked in finally, even if
            // appending throws.
            queue.lock()
            try {
                for (job in queue) {
                    sb.append(job).append('\n')
                }
            } finally {
                queue.unlock()
            }
            sb.append('\n')
        }
        return sb.toString()
    }
}
