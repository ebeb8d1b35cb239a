// Stand-in for the host's maintenance jobs: named jobs run one after another on one thread, and a
// job is not submitted again while one of its name is queued or running.
package jetbrains.youtrack.api.executor

import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.core.execution.ThreadJobProcessor
import org.springframework.stereotype.Component
import javax.annotation.PreDestroy

@Component
class MaintenanceJobContainer {
    private val processor = ThreadJobProcessor("MaintenanceJobs")

    @Synchronized
    fun submitJobIfAbsent(name: String, body: () -> Unit) {
        val job = NamedJob(name, body)
        if (!processor.holds(job)) processor.queue(job)
    }

    @PreDestroy
    fun finish() = processor.finish()

    private class NamedJob(private val name: String, private val body: () -> Unit) : Job() {
        override fun execute() = body()

        override fun getName() = name

        override fun equals(other: Any?) = other is NamedJob && other.name == name

        override fun hashCode() = name.hashCode()
    }
}
