/*
 * Records when the Spring component is created and reports the milliseconds since then; the
 * top-level property looks that component up by bean name.
 */
package jetbrains.youtrack.maintenance

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.springframework.stereotype.Component

@Component
class ApplicationStatus : AppLifecycleListener {
    val startTime = System.currentTimeMillis()

    /**
     * Recomputed on every read, e.g. startTime 1000 and clock 4000 give 3000.
     */
    val uptime: Long get() = System.currentTimeMillis() - startTime
}

val applicationStatus: ApplicationStatus get() = ServiceLocator.getBean("applicationStatus") as ApplicationStatus
