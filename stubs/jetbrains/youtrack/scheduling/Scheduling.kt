// Stand-in for the host's scheduler: scheduled beans run on quartzJobProcessor when their trigger
// fires; each run checks shouldExecute() and runs execute() in a transaction.
package jetbrains.youtrack.scheduling

import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.core.execution.MultiThreadDelegatingJobProcessor
import jetbrains.youtrack.core.transactional
import org.quartz.CronExpression
import org.quartz.triggers.Trigger
import org.springframework.util.ClassUtils
import java.util.Date

val quartzJobProcessor = MultiThreadDelegatingJobProcessor("quartzJobProcessor", 4)

interface CronScheduling {
    val cron: String
}

abstract class LocalScheduling {
    private var job: ScheduledJob? = null

    abstract fun execute()

    open fun shouldSchedule(): Boolean = true

    open fun shouldExecute(): Boolean = true

    abstract fun createTrigger(): Trigger

    @Synchronized
    fun schedule() {
        unschedule()
        job = ScheduledJob(this, createTrigger()).also { it.queueNext() }
    }

    fun reschedule() = schedule()

    @Synchronized
    fun unschedule() {
        job?.let {
            it.cancelled = true
            quartzJobProcessor.cancelTimed(it)
        }
        job = null
    }

    private class ScheduledJob(private val scheduling: LocalScheduling, private val trigger: Trigger) : Job() {
        @Volatile
        var cancelled = false

        fun queueNext() {
            if (!cancelled) trigger.nextFireTime(System.currentTimeMillis())?.let { quartzJobProcessor.queueAt(this, it) }
        }

        override fun execute() {
            try {
                if (!cancelled && scheduling.shouldExecute()) transactional { scheduling.execute() }
            } finally {
                queueNext()
            }
        }

        override fun getName(): String = ClassUtils.getUserClass(scheduling).simpleName
    }
}

abstract class LocalCronScheduling : LocalScheduling(), CronScheduling {
    override fun createTrigger(): Trigger {
        val expression = CronExpression(cron)
        return object : Trigger {
            override fun nextFireTime(after: Long) = expression.getNextValidTimeAfter(Date(after))?.time
        }
    }
}

/** Cluster-wide cron jobs; the stand-in host is one node, so they run as local ones. */
abstract class GlobalCronScheduling : LocalCronScheduling()
