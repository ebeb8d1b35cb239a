// Stand-in for the host's container of maintenance jobs: a named job runs on the scheduler's threads
// unless a job of that name already runs or waits there.
package jetbrains.youtrack.api.executor

import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.scheduling.quartzJobProcessor
import org.springframework.stereotype.Service

@Service("maintenanceJobContainer")
class MaintenanceJobContainer {
    @Synchronized
    fun submitJobIfAbsent(name: String, body: () -> Unit) {
        val job = NamedJob(name, body)
        if (!quartzJobProcessor.holds(job)) quartzJobProcessor.queue(job)
    }

    private class NamedJob(private val jobName: String, private val body: () -> Unit) : Job() {
        override fun execute() = body()

        override fun getName() = jobName

        override fun equals(other: Any?) = other is NamedJob && other.jobName == jobName

        override fun hashCode() = jobName.hashCode()
    }
}
