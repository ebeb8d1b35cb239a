package jetbrains.youtrack.maintenance

import jetbrains.youtrack.api.application.AppLifecycleListener

import org.springframework.stereotype.Component

@Component
class ApplicationStatus : AppLifecycleListener {
    /**
     * Captured once when the bean is created, and uptime counts from then.
     */
    val startTime = System.currentTimeMillis()

    fun getUptime() = System.currentTimeMillis() - startTime
}
