/*
 * Runs the shared FUS settings update on the global scheduler in cloud deployments. shouldExecute
 * returns true unconditionally, so unlike the local variant, no statistics permission check
 * applies.
 */
package jetbrains.youtrack.maintenance.scheduling.fus

import jetbrains.youtrack.config.ConditionalOnCloud
import jetbrains.youtrack.scheduling.GlobalCronScheduling

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@ConditionalOnCloud
class UpdateSettingsGlobalScheduling : GlobalCronScheduling(), UpdateSettingsScheduling {
    @Autowired
    private lateinit var updateService: UpdateSettingsService

    override fun shouldExecute() = true

    override fun execute() {
        updateService.updateSettings()
    }
}
