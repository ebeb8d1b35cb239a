/*
 * Builds the "General" usage statistics as three maps: integer counts, boolean switches, and
 * string values each paired with a "regexp:" pattern. Each getter runs its own transactional
 * blocks, so every read recomputes from the database. The profile-based counts share one total of
 * active profiles, which is passed to every smartSize call. The application status bean is fetched
 * through the service locator on each use. Only the instance registration date is computed once
 * and then cached.
 */
package jetbrains.youtrack.maintenance.statisics

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.maintenance.featureFlags.featureFlagProvider
import jetbrains.charisma.maintenance.featureFlags.landToLiteFeatureFlag
import jetbrains.charisma.persistent.licenseLimitationProvider
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.statistics.StateProvider
import jetbrains.charisma.statistics.activeUserProfiles
import jetbrains.charisma.statistics.smartSize
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.maintenance.ApplicationStatus
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.size
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.springframework.stereotype.Service

@Service
class GeneralStatisticsProvider : StateProvider {
    override val sendToFus = false
    override val featureName = "General"

    override val intParams: Map<String, Int>
        get() {
            // Both license counts are read in separate transactions before the main one, then
            // narrowed to Int. activeUsersCount is reused below as the value for feature flags
            // granted to the all-users group.
            val activeUsersCount = transactional { licenseLimitationProvider.realUsersCount }.toInt()
            val activeAgentsCount = transactional { licenseLimitationProvider.getUserCountForLicenseCheck(XdUserType.AGENT) }.toInt()

            return transactional {
                val allFFs = featureFlagProvider.flags
                // An unresolved issue is one whose resolved value is null. Only its rough size is
                // reported.
                val activeIssues = XdIssue.filter { it.resolved.eq(null) }

                val activeProfiles = activeUserProfiles()
                // Computed once so every filtered profile count below is sized against the same
                // total.
                val totalProfiles = activeProfiles.size()

                // The language key embeds the server locale, e.g.
                // "ytsa-en_US-DefaultUserLanguage". It counts active profiles whose own locale is
                // null.
                val result = mutableMapOf(
                    "ytsa-UsersWithDefaultTheme" to activeProfiles.filter { it.uiTheme.eq("default") }.smartSize(totalProfiles),
                    "ytsa-UsersWithDarculaTheme" to activeProfiles.filter { it.uiTheme.eq("darcula") }.smartSize(totalProfiles),

                    "ytsa-LicenseUsersCount" to CharismaLicenseChecker.getUserCount(),
                    "ytsa-ActiveUsersCount" to activeUsersCount,
                    "ytsa-ActiveLicenseAgentCount" to activeAgentsCount,
                    "ytsa-AllUsersCount" to XdUser.allUsers.smartSize(totalProfiles),
                    "ytsa-ActiveProjectsCount" to XdProject.filter { it.archived.ne(true) }.size(),
                    "ytsa-ProjectsFromJiraCount" to XdProject.query(LinkNotNull("pluggedDataContainers")).size(),
                    "ytsa-ArchivedProjectsCount" to XdProject.filter { it.archived.eq(true) }.size(),

                    "ytsa-IssuesCount" to activeIssues.roughSize(),

                    "ytsa-Uptime" to applicationStatus.uptime.toInt(),

                    "ytsa-$serverLanguage-DefaultUserLanguage" to activeProfiles.filter { it.locale.eq(null) }.smartSize(totalProfiles)
                )

                // Each call gets the key for profiles with the setting true, the key for the
                // remaining profiles, the true count and the shared total.
                result.putAll(complementaryValues("ytsa-UsersWithLiteUI", "ytsa-UsersWithClassicUI", activeProfiles.filter { it.useSimplifiedUI.eq(true) }.smartSize(totalProfiles), totalProfiles))
                result.putAll(complementaryValues("ytsa-UsersWithONUnresolvedIssuesOnly", "ytsa-UsersWithOFFUnresolvedIssuesOnly", activeProfiles.filter { it.unresolvedIssuesOnly.eq(true) }.smartSize(totalProfiles), totalProfiles))
                result.putAll(complementaryValues("ytsa-UsersWithExceptionsCollapsed", "ytsa-UsersWithExceptionsUnCollapsed", activeProfiles.filter { it.exceptionsCollapsed.eq(true) }.smartSize(totalProfiles), totalProfiles))
                result.putAll(complementaryValues("ytsa-UsersWithPropertiesOnTheLeft", "ytsa-UsersWithPropertiesOnTheRight", activeProfiles.filter { it.propertiesOnTheLeft.eq(true) }.smartSize(totalProfiles), totalProfiles))
                result.putAll(complementaryValues("ytsa-UsersWithDisabledSilentApplySuggest", "ytsa-UsersWithEnabledSilentApplySuggest", activeProfiles.filter { it.disableSilentApplySuggest.eq(true) }.smartSize(totalProfiles), totalProfiles))
                result.putAll(complementaryValues("ytsa-UsersWithDisabledTrackingOnlineStatus", "ytsa-UsersWithEnabledTrackingOnlineStatus", activeProfiles.filter { it.disableTrackingOnlineStatus.eq(true) }.smartSize(totalProfiles), totalProfiles))
                result.putAll(complementaryValues("ytsa-UsersWithUseAbsoluteDates", "ytsa-UsersWithNotUseAbsoluteDates", activeProfiles.filter { it.useAbsoluteDates.eq(true) }.smartSize(totalProfiles), totalProfiles))

                // Each supported locale's tag, such as "en-US", is rewritten to "en_US" to compare
                // with the stored profile locale. If two locales yield the same key, putAll keeps
                // the later count.
                result.putAll(localizer.allLocales.map {
                    "ytsa-${it.locale}-UserLanguage" to activeProfiles.filter { profile ->
                        profile.locale.eq(it.locale.toLanguageTag().replace("-", "_"))
                    }.smartSize(totalProfiles)
                })
                // Spaces and parentheses in a flag's display name become underscores. For example,
                // "Lite UI (beta)" becomes "Lite_UI__beta_", giving a key like
                // "ytsa-Public_Lite_UI__beta_".
                val pattern = "[()]".toRegex()
                result.putAll(allFFs.map { ff ->
                    val name = ff.displayedName.replace(" ", "_").replace(pattern, "_")
                    "ytsa-${if (ff.isInternal) "Internal" else "Public"}_$name" to run {
                        // A flag granted to the all-users group reports the active user count. An
                        // internal flag with no such grant reports 0. Otherwise the distinct
                        // members across its groups are counted, so a user in two groups counts
                        // once.
                        val ugs = ff.value.userGroups
                        if (ugs.contains(xdAllUsersGroup))
                            activeUsersCount
                        else if (ff.isInternal)
                            0
                        else
                            ugs.flatMapDistinct { it.users }.size()
                    }
                })

                result
            }
        }

    /**
     * The banner switch is true only when the banner is enabled and its text is neither null nor
     * empty.
     */
    override val boolParams: Map<String, Boolean>
        get() = transactional {
            mapOf(
                "ytsa-Hosted" to ConfigurationUtil.isYoutrackHosted,
                "ytsa-RTL" to xdApplicationMetaData.rtlEnabled,
                "ytsa-GlobalBanner" to (xdApplicationMetaData.globalBannerEnabled && !xdApplicationMetaData.globalBanner.isNullOrEmpty()),
                "ytsa-UsersStartWithLiteUI" to landToLiteFeatureFlag.isEnabled
            )
        }

    override val stringParams: Map<String, Pair<String, String>>
        get() {
            // The application start time is read before the transaction opens. It is formatted in
            // UTC through applyDateFormat.
            val lastAccessTime = applicationStatus.startTime
            return transactional {
                // Each value is paired with a pattern prefixed "regexp:". A missing default time
                // zone is sent as the literal "default".
                mapOf(
                        "ytsa-ServerLastAccessTime" to Pair(lastAccessTime.applyDateFormat(),
                                "regexp:(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})"),
                        "ytsa-ServerLanguage" to Pair(serverLanguage, "regexp:^[a-z]{2}_[A-Z]{2}$"),
                        "ytsa-ServerTimeZone" to Pair(xdApplicationMetaData.defaultTimeZoneId ?: "default",
                                "regexp:[a-zA-Z]{2,}\\/[a-zA-Z]{2,}"),
                        "ytsa-YTVersion" to Pair(centralManager.applicationVersion, "regexp:(\\d{4}).(\\d{1})"),
                        "ytsa-YTBuild" to Pair(centralManager.applicationBuild, "regexp:(\\d{5})"),
                        "ytsa-instanceRegistrationDate" to Pair(instanceRegistrationDate, "regexp:(\\d{5})")
                )
            }
        }

    /**
     * The receiver is taken as epoch milliseconds, so 0L prints "1970-01-01T00:00:00".
     */
    private fun Long.applyDateFormat(): String {
        return dateTimeFormatter.print(DateTime(this))
    }

    /**
     * Evaluated once per bean instance on first access. A first-run time of zero or less yields
     * "Unknown" instead of a 1970 date.
     */
    private val instanceRegistrationDate: String by lazy {
        transactional {
            val firstRunDate = xdApplicationMetaData.firstRunDateTime.takeIf { it > 0 }
            firstRunDate?.let { dateTimeFormatter.print(DateTime(it)) } ?: "Unknown"
        }
    }

    /**
     * The bean is resolved by name on every access. The cast throws if that bean is of another
     * type.
     */
    private val applicationStatus: ApplicationStatus
        get() = ServiceLocator.getBean("applicationStatus") as ApplicationStatus

    /**
     * A new formatter is built on each access. Forcing UTC makes the output independent of the
     * server's zone.
     */
    private val dateTimeFormatter: DateTimeFormatter
        get() = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC()

    /**
     * The server locale tag is converted the same way as user locales, e.g. "de-DE" becomes
     * "de_DE", which fits the ServerLanguage pattern.
     */
    private val serverLanguage: String
        get() = xdApplicationMetaData.locale.toLanguageTag().replace("-", "_")
}
