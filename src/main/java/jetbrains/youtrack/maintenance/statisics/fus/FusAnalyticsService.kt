/*
 * Prepares, filters and posts usage-statistics reports to a remote endpoint, and keeps the rules
 * it checks them against up to date. A lazily built FusConnector fetches the remote configuration,
 * takes the metadata and send endpoints from it, and loads event descriptors that back both the
 * anonymizer and the validator. sendFusReport takes a report through anonymization, optional
 * validation and an asynchronous JSON post, in that order, and logs failures instead of throwing
 * them. The companion reads instance identity, salt and flags from application metadata and
 * configuration, and builds LogEvent objects stamped with recorder, product and build codes.
 */
package jetbrains.youtrack.maintenance.statisics.fus

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.GsonBuilder
import com.intellij.internal.statistic.eventLog.EventLogBuild
import com.intellij.internal.statistic.eventLog.validator.SensitiveDataValidator
import com.intellij.internal.statistic.eventLog.validator.ValidationRuleStorage
import com.jetbrains.fus.reporting.anonymization.EventLogAnonymizer
import com.jetbrains.fus.reporting.client.CompositeMetadataStorage
import com.jetbrains.fus.reporting.model.userIdToBucket
import com.jetbrains.fus.reporting.model.config.v4.EventLogConfigVersions
import com.jetbrains.fus.reporting.model.config.v4.EventLogExternalSettings
import com.jetbrains.fus.reporting.model.lion4.FusRecorder
import com.jetbrains.fus.reporting.model.lion4.FusReport
import com.jetbrains.fus.reporting.model.lion4.LogEvent
import com.jetbrains.fus.reporting.model.lion4.LogEventAction
import com.jetbrains.fus.reporting.model.lion4.LogEventGroup
import com.jetbrains.fus.reporting.model.metadata.EventGroupRemoteDescriptors
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Future
import javax.ws.rs.client.Client
import javax.ws.rs.client.ClientBuilder
import javax.ws.rs.client.Entity
import javax.ws.rs.client.InvocationCallback
import javax.ws.rs.core.MediaType.APPLICATION_JSON
import javax.ws.rs.core.Response
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.webr.inLocalScope
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.controller.WebLocalScope
import mu.KLogging
import org.glassfish.jersey.client.ClientProperties
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.springframework.stereotype.Service

@Service
class FusAnalyticsService {
    /**
     * The connector makes network calls in its init block, so lazy delays them until the first
     * refresh or send. If init throws, the exception reaches the caller's catch, and the next
     * access tries to build the connector again.
     */
    private val fusConnector by lazy { FusConnector() }

    /**
     * Failures are logged as warnings, including the IllegalStateException from connector init, so
     * a repeated caller keeps running.
     */
    fun updateMetadataStorage() = try {
        fusConnector.updateMetadata()
    } catch (ex: Exception) {
        logger.warn("Failed to update metadata storage", ex)
    }

    fun updateConfig() = try {
        fusConnector.updateConfig()
    } catch (ex: Exception) {
        logger.warn("Failed to update FUS config", ex)
    }

    /**
     * Anonymization runs before validation, so the validator sees anonymized values and only its
     * result is sent. Any exception in these steps is logged and the report is dropped.
     */
    fun sendFusReport(report: FusReport) {
        try {
            val anonymizedReport = anonymizeReport(report)
            val validatedReport = validateReport(anonymizedReport)
            sendReport(validatedReport)
        } catch (ex: Exception) {
            logger.warn("Failed to send analytics report", ex)
        }
    }

    /**
     * A new anonymizer is built for each report. It uses the current metadata storage, which
     * updateMetadata may have refreshed, and a salt read from the database on every call.
     */
    private fun anonymizeReport(report: FusReport): FusReport {
        val anonymizer = EventLogAnonymizer(fusConnector.metadataStorage, instanceSalt)
        return anonymizer.anonymize(report)
    }

    /**
     * When the flag is off, the anonymized report passes through unchanged. Otherwise the
     * validator may return null, which sendReport treats as nothing to send.
     */
    private fun validateReport(report: FusReport): FusReport? {
        return if (validateReport) fusConnector.validator.validateReport(report) else report
    }

    private fun sendReport(report: FusReport?) {
        if (report == null) {
            logger.warn("Validated report is empty, nothing to send")
            return
        }
        // The web-local container is captured on the calling thread because the callbacks run on
        // the client's async pool; inLocalScope restores it around logging there.
        val localContainer = WebLocalScope.getContainer()
        val callback = object : InvocationCallback<Response> {
            override fun completed(response: Response) {
                inLocalScope(localContainer) {
                    logger.debug { "Analytics post request was successfully sent, response: $response" }
                }
                // Closing the response releases its connection back to the client; the failure
                // path has no response to close.
                response.close()
            }

            override fun failed(throwable: Throwable?) {
                inLocalScope(localContainer) {
                    logger.warn("Failed analytics post request", throwable)
                }
            }
        }

        // Reports are serialized with Gson, while config and metadata are read with Jackson.
        val reportJson = GsonBuilder().create().toJson(report)
        logger.trace { "Analytics report to send: $reportJson" }
        // The post returns at once and its Future is discarded, so the outcome is seen only
        // through the callback.
        fusConnector.httpPost(fusConnector.sendEndpoint, reportJson, callback)
    }

    companion object : KLogging() {
        /**
         * Fixed once, when the companion is initialized, from whether the application runs hosted.
         */
        private val PRODUCT_CODE = if (ConfigurationUtil.isYoutrackHosted()) IC_PRODUCT_CODE else SA_PRODUCT_CODE
        private const val RECORDER_CODE = "YT"
        private const val RECORDER_VERSION = 1
        private val RECORDER = FusRecorder(RECORDER_CODE, RECORDER_VERSION)
        private const val IC_PRODUCT_CODE = "YTI"
        private const val SA_PRODUCT_CODE = "YTD"
        private const val PRODUCTION_UUID = "fdefc562-73d3-47b1-a734-fc69436bbef8"
        /**
         * Version and build are joined with a dot, e.g. version 7.0 and build 123 give "7.0.123".
         */
        private val BUILD = centralManager.applicationVersion + "." +centralManager.applicationBuild
        const val FUS_REPORT_MAX_SIZE = 250
        private const val FUS_GROUP_VERSION_FLAG = "jetbrains.youtrack.fus.group.version"
        private const val VALIDATE_FLAG = "jetbrains.youtrack.fus.validate.report"
        private const val FUS_CONFIG_URL_FLAG = "jetbrains.youtrack.fus.config.url"

        /**
         * Read from configuration on every access; a non-numeric value makes toInt throw
         * NumberFormatException.
         */
        val FUS_GROUP_VERSION: Int
            get() = ConfigurationParameter.getParameter(FUS_GROUP_VERSION_FLAG, "18").toInt()

        private val instanceUUID: String
            get() {
                // Each access opens a transaction and reads the stored value again.
                return transactional { xdApplicationMetaData.uuid }
            }

        private val instanceSalt: ByteArray
            get() {
                // The stored salt string is encoded to bytes as UTF-8, the default for Kotlin's
                // toByteArray.
                return transactional { xdApplicationMetaData.salt.toByteArray() }
            }

        val instanceRegistrationDate: String?
            get() {
                return transactional {
                    val dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC()
                    // Values of zero or below give null. Others are formatted as a UTC day, e.g.
                    // 86400000 ms gives "1970-01-02".
                    xdApplicationMetaData.firstRunDateTime.takeIf {it > 0}
                            ?.let { dateTimeFormatter.print(DateTime(it)) }
                }
            }

        val validateReport: Boolean
            get() = ConfigurationParameter.getParameter(VALIDATE_FLAG, "true").toBoolean()

        private val fusConfigUrl: String
            get() = ConfigurationParameter
                    .getParameter(FUS_CONFIG_URL_FLAG,
                                  "https://resources.jetbrains.com/storage/fus/config/v4/$RECORDER_CODE/$PRODUCT_CODE.json")

        fun createLogEvent(eventId: String,
                           groupId: String,
                           groupVersion: Int,
                           isState: Boolean,
                           data: Map<String, Any?>? = null,
                           userId: String? = null,
                           timestamp: Long = System.currentTimeMillis(),
                           clientData: Map<String, Any?>? = null,
                           sessionId: String = "session"): LogEvent {

            // instanceId is always present. The userId pair is added only when userId is non-null,
            // because listOfNotNull drops the null pair.
            val userInfo = listOfNotNull(
                    "instanceId" to instanceUUID,
                    userId?.let { "userId" to it }).toMap()

            // The boolean argument is whether this instance's UUID equals PRODUCTION_UUID, and the
            // bucket comes from the instance UUID, not the user. Missing data becomes an empty
            // HashMap. Each instanceUUID read is a separate transaction.
            return LogEvent(RECORDER, PRODUCT_CODE, userInfo, instanceUUID == PRODUCTION_UUID, timestamp, BUILD, sessionId,
                            LogEventGroup(groupId, groupVersion, isState), userIdToBucket(instanceUUID),
                            LogEventAction(eventId, data?.toMutableMap() ?: HashMap()), null, clientData)
        }
    }

    class FusConnector {
        private var httpClient: Client
        var sendEndpoint: String?
        var metadataEndpoint: String?
        var validator: SensitiveDataValidator<ValidationRuleStorage<*>>
        var metadataStorage: CompositeMetadataStorage<EventLogBuild>
        private var metadataLastModifiedDate: Date? = null
        var config: EventLogConfigVersions
        private var configLastModifiedDate: Date? = null

        /**
         * Each step needs the previous one: the client fetches the config, the config supplies
         * both endpoints, the metadata endpoint feeds the storage, and the validator wraps the
         * storage. Any failure is rethrown as IllegalStateException.
         */
        init {
            try {
                // Hosted installs get two async threads for posts, others one; both timeouts are
                // 20 seconds.
                val threadsCount = if (ConfigurationUtil.isYoutrackHosted()) 2 else 1
                httpClient = ClientBuilder.newBuilder()
                        .property(ClientProperties.FOLLOW_REDIRECTS, true)
                        .property(ClientProperties.CONNECT_TIMEOUT, 20 * 1000)
                        .property(ClientProperties.READ_TIMEOUT, 20 * 1000)
                        .property(ClientProperties.ASYNC_THREADPOOL_SIZE, threadsCount)
                        .build()
                config = this.getExternalSettings()
                metadataEndpoint = config.getMetadataEndpoint(PRODUCT_CODE)
                sendEndpoint = config.sendEndpoint
                metadataStorage = CompositeMetadataStorage(getEventDescriptors(), { EventLogBuild.fromString(it) })
                validator = SensitiveDataValidator(metadataStorage)
            } catch (ex: Exception) {
                throw IllegalStateException("Failed to initialise analytics service", ex)
            }
        }

        private fun getExternalSettings(): EventLogConfigVersions {
            val externalSettings = parseJson(httpGet(fusConfigUrl), EventLogExternalSettings::class.java)
            // Only the first version entry is used; a missing or empty list raises
            // IllegalStateException.
            return externalSettings.versions?.firstOrNull() ?: throw IllegalStateException("Nullable analytics config")
        }

        private fun getEventDescriptors(): EventGroupRemoteDescriptors {
            return parseJson(httpGet(metadataEndpoint), EventGroupRemoteDescriptors::class.java)
        }

        fun updateMetadata() {
            // The HEAD response's Last-Modified header is used as a cheap change check and may be
            // null.
            val currentModifiedDate: Date? = this.httpHead(metadataEndpoint).lastModified
            // Descriptors are reloaded on the first call or whenever the date differs. If the
            // server sends no Last-Modified header, the stored date stays null, so every call
            // reloads.
            if (metadataLastModifiedDate == null || currentModifiedDate != metadataLastModifiedDate) {
                metadataStorage.update(getEventDescriptors())
                metadataLastModifiedDate = currentModifiedDate
            }
        }

        fun updateConfig() {
            // Only the config object is replaced; sendEndpoint and metadataEndpoint keep the
            // values set in init.
            config = this.getExternalSettings()
        }

        /**
         * A new ObjectMapper is created per call; an unknown or malformed payload makes readValue
         * throw.
         */
        private fun <T> parseJson(json: String, clazz: Class<T>) = ObjectMapper().readValue(json, clazz)

        private fun httpGet(url: String?): String {
            // Reading the body as String makes the call throw on a non-success status, which the
            // callers' catch blocks log.
            return httpClient.target(url)
                    .request(APPLICATION_JSON)
                    .get(String::class.java)
        }

        fun httpPost(url: String?, json: String, callback: InvocationCallback<Response>): Future<Response> {
            return httpClient.target(url)
                    .request(APPLICATION_JSON)
                    .async().post(Entity.entity(json, APPLICATION_JSON), callback)
        }

        private fun httpHead(url: String?): Response {
            return httpClient.target(url)
                    .request(APPLICATION_JSON)
                    .head()
        }
    }
}
