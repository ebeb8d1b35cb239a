package jetbrains.youtrack.maintenance.scheduling

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.charisma.persistent.applicationMetaDataAux
import jetbrains.youtrack.scheduling.LocalCronScheduling
import org.springframework.stereotype.Service

@Service
@LocalScoped
class ExpirationCheckCacheScheduling : LocalCronScheduling() {
    /**
     * Fires at second zero of every minute; the first field is seconds.
     */
    override val cron = "0 * * * * ?"

    override fun execute() {
        // In test mode the expiration messages are never cleared.
        if (!ConfigurationUtil.isTestMode) {
            applicationMetaDataAux.clearExpirationMessages()
        }
    }
}
