/*
 * Asks the update checker for a newer release on a daily cron, by default 23:03:00. A system
 * property can override that time. The check is skipped on hosted instances.
 */
package jetbrains.youtrack.maintenance.scheduling

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.misc.UpdateChecker
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.scheduling.LocalCronScheduling

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class CheckForUpdateScheduling : LocalCronScheduling() {

    companion object {
        /**
         * Read once when the companion is initialized, so changing the property later has no
         * effect until restart.
         */
        private val CRON_EXPRESSION = System.getProperty("youtrack.scheduling.checkForUpdateCron", "0 3 23 * * ?")
    }

    @Autowired
    private lateinit var updateChecker: UpdateChecker

    override val cron: String = CRON_EXPRESSION

    override fun shouldSchedule(): Boolean {
        return !ConfigurationUtil.isYoutrackHosted()
    }

    override fun execute() {
        // The checker decides whether a check is due, and checkForUpdate runs only when it says
        // so.
        if (updateChecker.isUpdateCheckRequired()) {
            updateChecker.checkForUpdate()
        }
    }
}
