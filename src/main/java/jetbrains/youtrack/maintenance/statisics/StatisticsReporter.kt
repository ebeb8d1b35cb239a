/*
 * Takes usage counters from an incremental statistics provider and posts them to a statistics
 * service as form-encoded requests, along with a common string built from every StateProvider.
 * sendUsersStat sends one request per user counter, and sendServerStat sends one request for the
 * server counters. Both format a UTC start and end date and pass them to sendData, which posts
 * asynchronously and only logs the outcome. init must have run before either send, because it
 * creates the HTTP target that sendData uses.
 */
package jetbrains.youtrack.maintenance.statisics

import javax.annotation.PostConstruct
import javax.ws.rs.client.ClientBuilder
import javax.ws.rs.client.Entity
import javax.ws.rs.client.InvocationCallback
import javax.ws.rs.client.WebTarget
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.statistics.StateProvider
import jetbrains.youtrack.api.webr.inLocalScope
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogging

import org.glassfish.jersey.client.ClientProperties
import org.glassfish.jersey.internal.util.collection.MultivaluedStringMap
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class StatisticsReporter {

    /**
     * Set once in init and used by every post, so no send may happen before Spring has called
     * init.
     */
    private lateinit var resource: WebTarget

    /**
     * Each injected StateProvider contributes one ';'-separated segment to the common data string.
     */
    @Autowired
    private lateinit var commonParameters: Collection<StateProvider>

    /**
     * Built anew on each access; prints UTC without milliseconds or zone suffix, so epoch 0 prints
     * as 1970-01-01T00:00:00.
     */
    private val dateTimeFormatter
        get() = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC()

    @PostConstruct
    private fun init() {
        // Hosted installations get two async client threads and others get one; both timeouts are
        // 20000 ms (20 s).
        val threadsCount = if (ConfigurationUtil.isYoutrackHosted) 2 else 1
        val client = ClientBuilder.newBuilder()
                .property(ClientProperties.CONNECT_TIMEOUT, 20000)
                .property(ClientProperties.READ_TIMEOUT, 20000)
                .property(ClientProperties.ASYNC_THREADPOOL_SIZE, threadsCount)
                .build()
        // The target URL is fixed here from the system property; later reads of that property
        // affect only log messages.
        resource = client.target(statisticsServiceUrl)
    }

    /**
     * Looked up by bean name on each access instead of being injected.
     */
    private val statisticsProvider get() = ServiceLocator.getBean("countersIncrementer") as IncrementalStatisticsProvider

    fun sendUsersStat() {
        // timeRangeStart is in epoch milliseconds; -1 marks an unknown start, which would
        // otherwise print as 1969-12-31T23:59:59.
        val (timeRangeStart, counters) = statisticsProvider.dropAndGetUserCounters()
        val startDate = timeRangeStart.applyDateFormat()
        val endDate = System.currentTimeMillis().applyDateFormat()
        // Collected once and reused in every user's request for this call.
        val common = collectCommonData()
        var startDateFallbackForEmptyData = startDate
        // A start of -1 with counters to send moves the start five hours back (5 * 60 * 60 * 1000 =
        // 18,000,000 ms).
        if (counters.isNotEmpty() && timeRangeStart == -1L) {
            startDateFallbackForEmptyData =
                    (System.currentTimeMillis() - 5 * 60 * 60 * 1000).applyDateFormat() // fallback (5 hrs ago)
        }
        // With no counters nothing is sent, which is why the fallback above only matters when
        // counters exist.
        counters.forEach { (ringUserId, counter) ->
            sendUserStat(ringUserId, counter, startDateFallbackForEmptyData, endDate, common)
        }
    }

    private fun sendUserStat(
            ringUserId: String,
            counter: FeatureUsagesCounter,
            start: String,
            close: String,
            common: String
    ) {
        val content = counter.toFormUrlEncodedData()
        sendData(ringUserId, content, common, start, close)
    }

    fun sendServerStat() {
        val (timeRangeStart, serverCounters) = statisticsProvider.dropAndGetServerCounters()
        val content = serverCounters.toFormUrlEncodedData()
        val startDate = timeRangeStart.applyDateFormat()
        val endDate = System.currentTimeMillis().applyDateFormat()
        val common = collectCommonData()
        var startDateFallbackForEmptyData = startDate
        // Unlike the user path, this fallback applies even with empty counters, so a request is
        // always sent; it reaches back 12 hours (12 * 60 * 60 * 1000 = 43,200,000 ms).
        if (timeRangeStart == -1L) {
            startDateFallbackForEmptyData =
                    (System.currentTimeMillis() - 12 * 60 * 60 * 1000).applyDateFormat()
        }
        // The installation UUID is also passed as the user id, so ytsa-UserUUID and ytsa-InstUUID
        // carry the same value.
        sendData(uuid, content, common, startDateFallbackForEmptyData, endDate)
    }

    private fun sendData(userId: String,
                         content: String,
                         common: String,
                         start: String,
                         close: String) {
        val requestEntity = MultivaluedStringMap().apply {
            putSingle("ytsa-UserUUID", userId)
            putSingle("ytsa-InstUUID", uuid)
            putSingle("ytsa-StartDate", start)
            putSingle("ytsa-EndDate", close)
            putSingle("ytsa-Region", availabilityZone)
            putSingle("ytsa-Content", content)
            putSingle("ytsa-Common", common)
        }

        // Captured on the calling thread so the callbacks, which run later on the client's async
        // threads, can log inside the same local bean scope.
        val beanContainer = WebLocalScope.getContainer()
        // Counts only the characters of content and common, not the other form fields.
        val dataSize = content.length + common.length
        resource.request()
                .async().post(
                        Entity.entity(requestEntity, MediaType.APPLICATION_FORM_URLENCODED),
                        object : InvocationCallback<Response> {
                            override fun completed(response: Response?) {
                                beanContainer.inLocalScope {
                                    logger.trace { "Statistics sent to $statisticsServiceUrl: $requestEntity. Size: $dataSize" }
                                }
                            }

                            // The failure is logged and the data is not kept or resent.
                            override fun failed(throwable: Throwable?) {
                                beanContainer.inLocalScope {
                                    logger.error("Unsuccessful sending statistics to $statisticsServiceUrl because of ${throwable?.message}. Size: $dataSize")
                                }
                            }
                        }
                )
    }

    private fun collectCommonData(): String {
        val startTime = System.currentTimeMillis()
        // Example: a provider with int a=1, bool b=true and string c whose value's first is x
        // yields "a=1,b=true,c=x"; two providers give two such groups joined by ';'.
        val common = commonParameters.joinToString(";") { param ->
            val paramsStrings = ArrayList<CharSequence>()
            paramsStrings.addAll(param.intParams.asSequence().map { "${it.key}=${it.value}" })
            paramsStrings.addAll(param.boolParams.asSequence().map { "${it.key}=${it.value}" })
            paramsStrings.addAll(param.stringParams.asSequence().map { "${it.key}=${it.value.first}" })
            paramsStrings.joinToString(",")
        }
        logger.trace { "Common statistics data collected in ${System.currentTimeMillis() - startTime} ms" }
        return common
    }

    private fun Long.applyDateFormat() = dateTimeFormatter.print(DateTime(this))

    companion object : KLogging() {
        private val statisticsServiceUrl
            get() = System.getProperty(
                    STAT_URL_PARAMETER,
                    DEFAULT_STAT_URL
            )

        private val availabilityZone: String
            get() = System.getProperty(ZONE_PARAMETER, DEFAULT_ZONE)

        // Reads application metadata inside a new transaction on every access.
        private val uuid: String
            get() = transactional {
                xdApplicationMetaData.uuid
            }

        private const val STAT_URL_PARAMETER = "jetbrains.youtrack.statistics.url"
        private const val ZONE_PARAMETER = "jetbrains.youtrack.hosted.availabilityZone"
        private const val DEFAULT_ZONE = "standalone"
        private const val DEFAULT_STAT_URL = "https://stats-collector.example:8099"
    }
}
