/*
 * Collects usage statistics as three maps of named values: integers, booleans and strings, with
 * every key starting with "ytsa-". Each getter runs its store reads inside its own transaction on
 * the transient store, so the getters can be called in any order and keep no state between calls.
 * The private properties re-read their service or metadata on every access. Integer values are
 * counts from entity queries over issues, user profiles, link types, projects and feature flags.
 * String values include the latest session access time, printed in UTC.
 */
package jetbrains.youtrack.maintenance.statisics

import javax.servlet.http.HttpSession

import jetbrains.charisma.main.CharismaLicenseChecker
import jetbrains.charisma.main.ConfigurationUtil
import jetbrains.charisma.maintenance.featureFlags.featureFlagProvider
import jetbrains.charisma.persistence.user.UserImpl
import jetbrains.charisma.persistent.licenseLimitationProvider
import jetbrains.charisma.persistent.xdAllUsersGroup
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.statistics.StatisticsCommonParamsProvider
import jetbrains.mps.webr.runtime.session.WebrSessionListenerImpl
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.config.centralManager
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.maintenance.ApplicationStatus
import jetbrains.youtrack.persistent.XdInaccessibleUserProfile
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdProject
import jetbrains.youtrack.persistent.XdUserGroup
import jetbrains.youtrack.persistent.XdUserProfile

import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.filterIsNotInstance
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.size

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.springframework.stereotype.Service

@Service
class GeneralYoutrackUsageStatistics : StatisticsCommonParamsProvider {

    /**
     * Resolved by bean name on every read instead of being held in a field.
     */
    private val applicationStatus: ApplicationStatus
        get() = ServiceLocator.getBean("applicationStatus") as ApplicationStatus

    /**
     * Built anew on each access; it prints in UTC with no zone suffix, so epoch 0 becomes
     * "1970-01-01T00:00:00".
     */
    private val dateTimeFormatter: DateTimeFormatter
        get() = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC()

    /**
     * Also stands in for a feature flag's user count when the flag targets the all-users group.
     */
    private val activeUsersCount: Int
        get() = licenseLimitationProvider.userCountForLicenseCheck

    /**
     * Also embedded in a key, so a server locale of "en" yields "ytsa-en-DefaultUserLanguage".
     */
    private val serverLanguage: String
        get() = xdApplicationMetaData.locale.toString()

    override fun getIntParams(): Map<String, Int> {
        return DnqUtils.getTransientStore().transactional {
            val flags = featureFlagProvider.flags
            // Active issues exclude issues in archived projects, deleted issues and drafts, which
            // are issues with a draft owner set.
            val activeIssues = XdIssue.filter {
                (it.project.archived ne true) and (it.deleted ne true) and (it.draftOwner eq null)
            }
            // Profiles of users who are not banned, minus inaccessible profiles; the theme and
            // language counts all start from this query.
            val activeProfiles = XdUserProfile
                .filter { it.user.banned ne true }
                .filterIsNotInstance<XdInaccessibleUserProfile>()
            // Mutable so that the per-locale and per-flag entries can be added below. Aggregation
            // link types are counted only among directed ones.
            val intParams = mutableMapOf(
                "ytsa-UsersWithDefaultFSITheme" to activeProfiles.filter { it.uiTheme eq "default" }.size(),
                "ytsa-UsersWithDarculaFSITheme" to activeProfiles.filter { it.uiTheme eq "darcula" }.size(),
                "ytsa-DirectedLinkTypes" to XdIssueLinkPrototype.filter { it.directed eq true }.size(),
                "ytsa-UndirectedLinkTypes" to XdIssueLinkPrototype.filter { it.directed eq false }.size(),
                "ytsa-AggregationLinkTypes" to XdIssueLinkPrototype
                    .filter { it.directed eq true and (it.aggregation eq true) }
                    .size(),
                "ytsa-LicenseUsersCount" to CharismaLicenseChecker.getUserCount(),
                "ytsa-ActiveUsersCount" to activeUsersCount,
                "ytsa-AllUsersCount" to QueryOperations.getSize(UserImpl.all()),
                "ytsa-ActiveProjectsCount" to XdProject.filter { it.archived ne true }.size(),
                "ytsa-ProjectsFromJiraCount" to
                        XdProject.filter { it.archived ne true and (it.jiraId ne null) }.size(),
                "ytsa-ArchivedProjectsCount" to XdProject.filter { it.archived eq true }.size(),
                "ytsa-IssuesCount" to activeIssues.roughSize(),
                "ytsa-IssuesWithMarkdownCount" to activeIssues.filter { it.usesMarkdown }.roughSize(),
                "ytsa-Uptime" to applicationStatus.uptime.toInt(),
                "ytsa-$serverLanguage-DefaultUserLanguage" to activeProfiles.filter { it.locale eq null }.size()
            )
            // When supportedLocales is null, no per-locale keys are added. Profiles with a null
            // locale are counted under the default-language key above, not here.
            localizer.supportedLocales?.forEach {
                intParams["ytsa-${it.locale}-UserLanguage"] = activeProfiles
                    .filter { profile -> profile.locale eq it.locale.toString() }
                    .size()
            }
            // A public flag named "Dark Mode" gives "ytsa-Public_Dark_Mode"; two flags with the
            // same name and visibility write to the same key, and the later one wins. If the
            // all-users group is among the flag's groups, the active user count is used. Otherwise
            // users are collected distinctly across the groups, so a user in two groups counts
            // once.
            flags.forEach {
                intParams[
                        "ytsa-${if (it.isInternal) "Internal" else "Public"}_${it.displayedName.replace(" ", "_")}"
                ] = it.value.userGroups.asQuery(XdUserGroup).let { groups ->
                    if (groups.contains(xdAllUsersGroup)) activeUsersCount
                    else groups.flatMapDistinct { it.users }.size()
                }
            }
            // Returned as the transaction's result.
            intParams
        }
    }

    override fun getBoolParams() = DnqUtils.getTransientStore().transactional {
        mapOf(
            "ytsa-Hosted" to ConfigurationUtil.isYoutrackHosted(),
            "ytsa-RTL" to xdApplicationMetaData.rtlEnabled
        )
    }

    override fun getStringParams(): Map<String, String> {
        // Latest access time over all current sessions, or the server start time if none is later
        var lastAccessTime = applicationStatus.startTime
        // Runs before any transaction is opened. Session times and the start time are compared as
        // epoch milliseconds.
        for (sessionObject in WebrSessionListenerImpl.getInstance().copiedSessions) {
            val session = sessionObject as HttpSession
            if (session.lastAccessedTime > lastAccessTime) {
                lastAccessTime = session.lastAccessedTime
            }
        }

        // Copied to a val so the lambda captures the final value.
        val accessTime = lastAccessTime
        // The time zone falls back to "default" when none is set.
        return DnqUtils.getTransientStore().transactional {
            mapOf(
                "ytsa-ServerLastAccessTime" to applyDateFormat(accessTime),
                "ytsa-ServerLanguage" to serverLanguage,
                "ytsa-ServerTimeZone" to (xdApplicationMetaData.defaultTimeZoneId ?: "default"),
                "ytsa-YTVersion" to centralManager.appicationVersion,
                "ytsa-YTBuild" to centralManager.appicationBuild
            )
        }
    }

    /**
     * Interprets time as epoch milliseconds.
     */
    private fun applyDateFormat(time: Long): String {
        return dateTimeFormatter.print(DateTime(time))
    }
}
