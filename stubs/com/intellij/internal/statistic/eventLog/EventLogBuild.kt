// Stand-in for the usage-statistics library's build number: dot-separated numbers, compared part by part.
package com.intellij.internal.statistic.eventLog

class EventLogBuild(val components: List<Int>) : Comparable<EventLogBuild> {
    override fun compareTo(other: EventLogBuild): Int {
        for (i in 0 until maxOf(components.size, other.components.size)) {
            val c = components.getOrElse(i) { 0 }.compareTo(other.components.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    override fun equals(other: Any?) = other is EventLogBuild && compareTo(other) == 0

    override fun hashCode() = components.dropLastWhile { it == 0 }.hashCode()

    override fun toString() = components.joinToString(".")

    companion object {
        /** "2024.1.123" gives 2024.1.123; text that is not dot-separated numbers gives null. */
        @JvmStatic
        fun fromString(text: String): EventLogBuild? =
            text.trim().split('.').map { it.toIntOrNull() ?: return null }.let { EventLogBuild(it) }
    }
}
