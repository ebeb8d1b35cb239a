// Stand-in for the scheduler library's trigger: when a scheduled job fires next.
package org.quartz.triggers

interface Trigger {
    /** The next firing time after the given one, or null when the trigger is done. */
    fun nextFireTime(after: Long): Long?
}
