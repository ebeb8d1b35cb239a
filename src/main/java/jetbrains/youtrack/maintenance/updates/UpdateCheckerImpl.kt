/*
 * Runs the update check as a Spring service. After construction it checks whether checking is
 * allowed and, if so, submits a maintenance job. The job asks UpdateRest for a newer release build
 * and stores the outcome in recentResult. License, platform, version, locale and installation UUID
 * go along as query parameters built by newParams. recentResult reports not available until a job
 * has finished.
 */
package jetbrains.youtrack.maintenance.updates

import javax.annotation.PostConstruct

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.executor.MaintenanceJobContainer
import jetbrains.youtrack.api.misc.UpdateCheckResult
import jetbrains.youtrack.api.misc.UpdateChecker
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import webr.framework.controller.CentralManager

@Service("updateChecker")
@LocalScoped
class UpdateCheckerImpl : UpdateChecker {
    companion object {
        const val jobName: String = "Check for update"
        const val productCode: String = "JT"
    }

    @Autowired
    private lateinit var updateRest: UpdateRest

    @Autowired
    private lateinit var jobContainer: MaintenanceJobContainer

    /**
     * Volatile, so a value written by the job body is visible to readers on other threads.
     */
    @Volatile
    override var recentResult: UpdateCheckResult = UpdateCheckResult.notAvailable()

    override fun isUpdateCheckRequired(): Boolean {
        // Checking is off in dumb mode, on hosted instances, or when the disable parameter equals
        // exactly "true". That comparison is case-sensitive, so "TRUE" keeps checking on.
        return !centralManager.isAppDumbMode && !ConfigurationUtil.isYoutrackHosted && "true" != ConfigurationParameter.getParameter("jetbrains.youtrack.disableCheckForUpdate");
    }

    @PostConstruct
    fun checkOnStartup() {
        if (isUpdateCheckRequired()) checkForUpdate()
    }

    override fun checkForUpdate() {
        // The lambda goes to the job container under jobName; recentResult changes only when this
        // body runs.
        jobContainer.submitJobIfAbsent(jobName) {
            var result: UpdateCheckResult;
            try {
                val channel = updateRest.getNewerBuild(productCode, ChannelStatus.RELEASE, newParams())
                // getNewerBuild returns a channel only when its build is newer; null is reported
                // as nothing to update.
                result = if (channel != null) {
                    val build = channel.build
                    UpdateCheckResult.available(build?.message, build?.date, channel.url)
                } else UpdateCheckResult.nothingFoundToUpdate()
            } catch (e: Exception) {
                // Network, parsing and unknown-status failures all end here, so the job body does
                // not throw and the previous result is replaced by a failure.
                result = UpdateCheckResult.fail(e);
            }
            recentResult = result
        }
    }

    /**
     * Drops license values that equal their undefined sentinel, because pairOf returns null for
     * them and listOfNotNull filters those out. The user count is widened to Long and checked
     * against Integer.MAX_VALUE, so a count of exactly that value leaves out "u".
     */
    private fun newParams(): Map<String, String> {
        // The locale tag has its hyphens replaced, so en-US is sent as en_US.
        return listOfNotNull(
                pairOf("u", CharismaLicenseChecker.getUserCount().toLong(), Integer.MAX_VALUE.toLong()),
                pairOf("a", CharismaLicenseChecker.getAgentCount(), Long.MAX_VALUE),
                pairOf("exp", CharismaLicenseChecker.getLicenseExpirationTime(), Long.MAX_VALUE),
                pairOf("upd", CharismaLicenseChecker.getLicenseFreeUpdateEnd(), Long.MAX_VALUE),
                "os" to System.getProperty("os.name", "UNKNOWN"),
                "inst" to System.getProperty("jetbrains.youtrack.installation-type", "UNKNOWN"),
                "v" to (ServiceLocator.getBean("centralManager") as CentralManager).applicationVersion,
                "b" to centralManager.applicationBuild,
                "lang" to localizer.locale.toLanguageTag().replace('-', '_'),
                "uuid" to transactional {
                    // Read inside transactional; its result becomes the uuid parameter.
                    xdApplicationMetaData.uuid
                }
        ).toMap()
    }

    // Yields null for an undefined license value, so that parameter is left out
    private fun pairOf(key: String, value: Long, undefinedValue: Long): Pair<String, String>? =
            if (value != undefinedValue) key to value.toString() else null
}
