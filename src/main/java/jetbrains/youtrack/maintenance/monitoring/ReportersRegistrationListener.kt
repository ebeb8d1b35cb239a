/*
 * Passes user events to the registration counter: every removed user, and only imported users
 * whose type is REPORTER.
 */
package jetbrains.youtrack.maintenance.monitoring

import jetbrains.youtrack.api.plugin.EntityImportListener
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.springframework.stereotype.Service

@Service
class ReportersRegistrationListener : SelfRegisteredXdListener<XdUser>(), EntityImportListener {
    override fun removedSync(removed: XdUser) {
        counter.onUserRemoved(removed)
    }

    val counter: ReportersRegistrationCounter
        get() = ServiceLocator.getBean(
                ReportersRegistrationCounter::class.java.simpleName.replaceFirstChar { it.lowercase() }
        ) as ReportersRegistrationCounter

    override fun userImported(user: XdUser) {
        if (user.type == XdUserType.REPORTER) {
            counter.onReporterImported(user)
        }
    }
}
