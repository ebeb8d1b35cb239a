// Stand-in for the scheduler library's builder of a trigger that repeats at a fixed interval.
package org.quartz.builders

import org.quartz.triggers.Trigger

class SimpleTriggerBuilder private constructor() {
    private var interval = 0L

    fun withIntervalInMilliseconds(millis: Long) = apply { interval = millis }

    fun build(): Trigger {
        val every = interval
        return object : Trigger {
            override fun nextFireTime(after: Long) = after + every
        }
    }

    companion object {
        @JvmStatic
        fun simpleTriggerBuilder() = SimpleTriggerBuilder()
    }
}
