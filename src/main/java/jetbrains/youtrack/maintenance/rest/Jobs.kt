/*
 * Reports how many jobs the entity store's async processor still has to run, as a singleton REST
 * entity.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.util.SingletonEntity

/**
 * Backlog of the database's background jobs.
 */
open class Jobs : SingletonEntity() {
    val pendingDatabaseJobs: Int get() = persistentEntityStore.asyncProcessor.getJobs()
}

private fun JobProcessor.getJobs(): Int {
    // For example, 3 pending plus 2 timed jobs gives 5.
    return pendingJobs() + pendingTimedJobs()
}
