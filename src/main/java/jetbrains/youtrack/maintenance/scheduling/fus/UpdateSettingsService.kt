/*
 * Refreshes the FUS configuration and then the metadata storage. It logs start and finish at info
 * level and catches every Throwable as a warning, so callers never see a failure.
 */
package jetbrains.youtrack.maintenance.scheduling.fus

import jetbrains.youtrack.maintenance.statisics.fus.FusAnalyticsService

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class UpdateSettingsService {
    @Autowired
    private lateinit var fusService: FusAnalyticsService

    fun updateSettings() {
        val jobName = "FUS Metadata storage and configuration updater"
        try {
            logger.info { "$jobName started" }
            // This runs before updateMetadataStorage, so if it throws, the metadata storage is not
            // updated on that run.
            fusService.updateConfig()
            fusService.updateMetadataStorage()
            logger.info { "$jobName finished" }
        } catch (ex: Throwable) {
            logger.warn(ex) { "$jobName was not submitted or failed" }
        }
    }

    companion object : KLogging()
}
