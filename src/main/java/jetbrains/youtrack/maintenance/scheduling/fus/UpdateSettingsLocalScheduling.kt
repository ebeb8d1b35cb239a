/*
 * Runs the shared FUS settings update on the local scheduler in server deployments by delegating
 * to UpdateSettingsService. Each execution is allowed only when statistics collection is
 * permitted.
 */
package jetbrains.youtrack.maintenance.scheduling.fus

import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.config.ConditionalOnServer
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.scheduling.LocalCronScheduling

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
@ConditionalOnServer
class UpdateSettingsLocalScheduling : LocalCronScheduling(), UpdateSettingsScheduling {
    @Autowired
    private lateinit var updateService: UpdateSettingsService

    /**
     * Unlike the cloud variant, runs here are gated on the statistics permission.
     */
    override fun shouldExecute(): Boolean {
        return statisticsService.isAllowedToCollectStat()
    }

    override fun execute() {
        updateService.updateSettings()
    }
}
