// Stand-in for the host's clock.
package jetbrains.youtrack.api.time

class SystemTimeService {
    val now: Long get() = System.currentTimeMillis()
}

val systemTimeService = SystemTimeService()
