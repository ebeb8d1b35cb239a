/*
 * Gathers anonymous usage statistics about the instance under the feature name "General", split
 * into integer counts, boolean settings and string values that each carry a "regexp:" pattern.
 * Each map getter rebuilds its result on every access and does its database reads inside
 * transactional blocks. intParams builds one query of active user profiles and one rounded total,
 * and reuses both for nearly every per-profile count, including the paired counts passed to
 * complementaryValues. Most counts pass through getRange, so small numbers stay exact and larger
 * ones are rounded to tens.
 */
package jetbrains.youtrack.maintenance.statisics.fus

import jetbrains.charisma.maintenance.featureFlags.featureFlagProvider
import jetbrains.charisma.maintenance.featureFlags.landToLiteFeatureFlag
import jetbrains.charisma.persistent.licenseLimitationProvider
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userService
import jetbrains.charisma.statistics.StateProvider
import jetbrains.charisma.statistics.smartSize
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.maintenance.ApplicationStatus
import jetbrains.youtrack.maintenance.statisics.complementaryValues
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.exodus.query.LinkNotNull
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.size
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.springframework.stereotype.Service

@Service
class GeneralFusStatisticsProvider : StateProvider {

    /**
     * Looked up from ServiceLocator on every access instead of being injected, so each read of
     * uptime or startTime repeats the bean lookup.
     */
    private val applicationStatus: ApplicationStatus
        get() = ServiceLocator.getBean("applicationStatus") as ApplicationStatus

    /**
     * A new formatter is built on each access; it prints to whole seconds and always in UTC,
     * whatever the server's default zone.
     */
    private val dateTimeFormatter: DateTimeFormatter
        get() = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC()

    /**
     * Turns a language tag into underscore form, e.g. "en-US" becomes "en_US", which fits the
     * ServerLanguage pattern in stringParams.
     */
    private val serverLanguage: String
        get() = xdApplicationMetaData.locale.toLanguageTag().replace("-", "_")

    private val isTrialLicenseUsed: Boolean
        get() = licenseLimitationProvider.isTrial

    // Small values are reported exactly, larger ones rounded to tens
    private fun getRange(value: Int): Int {
        // Worked cases: 100 stays 100; 101 gives 10.1, rounds to 10 and returns 100; 105 gives
        // 10.5, which roundToInt rounds up to 11, returning 110.
        return if (value in 0..100) value else (value / 10.0).roundToInt() * 10
    }

    override val intParams: Map<String, Int>
        get() {
            // Both license counts are read in their own transactions before the main block, and
            // activeLicenseCount is reused later as the value for flags enabled for all users.
            val activeLicenseCount = transactional { licenseLimitationProvider.realUsersCount }.toInt()
            val activeAgentsCount = transactional { licenseLimitationProvider.getUserCountForLicenseCheck(XdUserType.AGENT) }.toInt()

            return transactional {
                // Active profiles are the distinct profiles of users who are not banned, with the
                // guest user excluded; every per-profile filter below narrows this query.
                val activeProfiles = (XdUser.allUsers.filter { context, user ->
                    context.ne(user.banned, true)
                }.exclude(userService.guest)).mapDistinct { it.profile }
                // An issue counts only if it is not deleted, its project is not archived and it
                // has no draft owner, which leaves drafts out.
                val activeIssues = XdIssue.filter { context, issue ->
                    context.ne(issue.project.archived, true)
                        .and(context.ne(issue.deleted, true))
                        .and(context.eq(issue.draftOwner, null))
                }

                val flags = featureFlagProvider.flags
                // The profile total is rounded once here and then passed as the total to each
                // smartSize call and to each complementaryValues pair, so those totals are rounded
                // as well.
                val activeProfilesSize = getRange(activeProfiles.size())
                val intParams: MutableMap<String, Int> = mutableMapOf(
                    "ytsa-UsersWithDefaultTheme" to getRange(activeProfiles.filter { context, profile -> context.eq(profile.uiTheme, "default") }.smartSize(activeProfilesSize)),
                    "ytsa-UsersWithDarculaTheme" to getRange(activeProfiles.filter { context, profile -> context.eq(profile.uiTheme, "darcula") }.smartSize(activeProfilesSize)),
                    "ytsa-LicenseUsersCount" to getRange(CharismaLicenseChecker.getUserCount()),
                    "ytsa-ActiveLicenseUsersCount" to getRange(activeLicenseCount),
                    "ytsa-ActiveLicenseAgentCount" to getRange(activeAgentsCount),
                    "ytsa-AllUsersCount" to getRange(XdUser.allUsers.smartSize(activeProfiles.size())),
                    "ytsa-ActiveProjectsCount" to getRange(XdProject.filter { context, project -> context.ne(project.archived, true) }.size()),
                    "ytsa-ProjectsFromJiraCount" to getRange(XdProject.query(LinkNotNull("pluggedDataContainers")).size()),
                    "ytsa-ArchivedProjectsCount" to getRange(XdProject.filter { context, project -> context.eq(project.archived, true) }.size()),
                    "ytsa-IssuesCount" to getRange(activeIssues.roughSize()),
                    "ytsa-Uptime" to applicationStatus.uptime.toInt(),
                    "ytsa-$serverLanguage-DefaultUserLanguage" to activeProfiles.filter { context, profile -> context.eq(profile.locale, null) }.smartSize(activeProfilesSize)
                )

                // Each pair receives a display-setting count that is already rounded, together
                // with the rounded profile total, plus the names for both sides of the setting.
                intParams.putAll(complementaryValues(
                    name = "ytsa-UsersWithLiteUI",
                    oppositeName = "ytsa-UsersWithClassicUI",
                    count = getRange(activeProfiles.filter { context, profile -> context.eq(profile.useSimplifiedUI, true) }.smartSize(activeProfilesSize)),
                    totalCount = activeProfilesSize
                ))
                intParams.putAll(complementaryValues(
                    name = "ytsa-UsersWithONUnresolvedIssuesOnly",
                    oppositeName = "ytsa-UsersWithOFFUnresolvedIssuesOnly",
                    count = getRange(activeProfiles.filter { context, profile -> context.eq(profile.unresolvedIssuesOnly, true) }.smartSize(activeProfilesSize)),
                    totalCount = activeProfilesSize
                ))
                intParams.putAll(complementaryValues(
                    name = "ytsa-UsersWithExceptionsCollapsed",
                    oppositeName = "ytsa-UsersWithExceptionsUnCollapsed",
                    count = getRange(activeProfiles.filter { context, profile -> context.eq(profile.exceptionsCollapsed, true) }.smartSize(activeProfilesSize)),
                    totalCount = activeProfilesSize
                ))
                intParams.putAll(complementaryValues(
                    name = "ytsa-UsersWithPropertiesOnTheLeft",
                    oppositeName = "ytsa-UsersWithPropertiesOnTheRight",
                    count = getRange(activeProfiles.filter { context, profile -> context.eq(profile.propertiesOnTheLeft, true) }.smartSize(activeProfilesSize)),
                    totalCount = activeProfilesSize
                ))
                intParams.putAll(complementaryValues(
                    name = "ytsa-UsersWithDisabledSilentApplySuggest",
                    oppositeName = "ytsa-UsersWithEnabledSilentApplySuggest",
                    count = getRange(activeProfiles.filter { context, profile -> context.eq(profile.disableSilentApplySuggest, true) }.smartSize(activeProfilesSize)),
                    totalCount = activeProfilesSize
                ))
                intParams.putAll(complementaryValues(
                    name = "ytsa-UsersWithDisabledTrackingOnlineStatus",
                    oppositeName = "ytsa-UsersWithEnabledTrackingOnlineStatus",
                    count = getRange(activeProfiles.filter { context, profile -> context.eq(profile.disableTrackingOnlineStatus, true) }.smartSize(activeProfilesSize)),
                    totalCount = activeProfilesSize
                ))
                intParams.putAll(complementaryValues(
                    name = "ytsa-UsersWithUseAbsoluteDates",
                    oppositeName = "ytsa-UsersWithNotUseAbsoluteDates",
                    count = getRange(activeProfiles.filter { context, profile ->
                        context.eq(profile.useAbsoluteDates, true)
                    }.smartSize(activeProfilesSize)),
                    totalCount = activeProfilesSize
                ))

                // Adds one entry per locale the localizer knows; the key uses the Locale's string
                // form, while the filter matches the stored profile locale in the underscore form
                // of its language tag. These counts are not rounded.
                for (localeEntry in localizer.allLocales) {
                    Pair("ytsa-${localeEntry.locale}-UserLanguage",
                        activeProfiles.filter { context, profile ->
                            context.eq(profile.locale, localeEntry.locale.toLanguageTag().replace("-", "_"))
                        }.smartSize(
                            activeProfilesSize)
                    )
                        .let { intParams[it.first] = it.second }
                }

                // The key combines an Internal or Public prefix with the flag's displayed name, in
                // which spaces, brackets, quotes and listed punctuation become underscores. If two
                // flags end up with the same key, the later one overwrites the earlier.
                for (flag in flags) {
                    Pair("ytsa-${if (flag.isInternal) "Internal" else "Public"}_${flag.displayedName.replace("[ ()/./:/;//,/'/\"]".toRegex(), "_")}",
                        if (xdAllUsersGroup in flag.value.userGroups) {
                            activeLicenseCount
                        } else if (flag.isInternal) {
                            0
                        } else {
                            flag.value.userGroups.flatMapDistinct { it.users }.size()
                        }
                    ).let { intParams[it.first] = it.second }
                }
                // The mutable map is returned as the read-only Map; it is rebuilt in full on each
                // property read.
                intParams
            }
        }

    /**
     * All four settings are read in a single transaction.
     */
    override val boolParams: Map<String, Boolean>
        get() = transactional {
            mapOf(
                "ytsa-RTL" to xdApplicationMetaData.rtlEnabled,
                "ytsa-GlobalBanner" to if (xdApplicationMetaData.globalBannerEnabled) {
                        // The banner is reported as on only when it is enabled and its text is
                        // non-null and non-empty.
                        xdApplicationMetaData.globalBanner?.isNotEmpty() == true
                    } else {
                        false
                    },
                "ytsa-UsersStartWithLiteUI" to landToLiteFeatureFlag.isEnabled,
                "ytsa-isTrialLicense" to isTrialLicenseUsed
            )
        }

    override val stringParams: Map<String, Pair<String, String>>
        get() {
            // Reads the application start time outside the transaction; this value is what gets
            // reported under the LastAccessTime key.
            val lastAccessTime = applicationStatus.startTime
            return transactional {
                // Each value is paired with the "regexp:" pattern it is meant to match.
                mapOf(
                    "ytsa-ServerLastAccessTime" to Pair(applyDateFormat(lastAccessTime), "regexp:(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})"),
                    "ytsa-ServerLanguage" to Pair(serverLanguage, "regexp:^[a-z]{2}_[A-Z]{2}$"),
                    "ytsa-ServerTimeZone" to Pair(xdApplicationMetaData.defaultTimeZoneId?: "default", "regexp:[a-zA-Z]{2,}\\/[a-zA-Z]{2,}")
                )
            }
        }

    /**
     * Fixed name of the feature these statistics are reported under.
     */
    override val featureName: String
        get() = "General"

    /**
     * Takes epoch milliseconds; for example, 0 prints as "1970-01-01T00:00:00" because the
     * formatter is fixed to UTC.
     */
    fun applyDateFormat(time: Long): String {
        return dateTimeFormatter.print(DateTime(time))
    }
}
