/*
 * Fetches the update feed over HTTP with a Jersey client and picks the channel whose build is
 * newer than the running application. getNewerBuild drives the chain: getProducts sends a GET to
 * updateUrl, getProduct picks the product, getChannel chooses a channel by status, and
 * Build.isNewer decides. Every call downloads the feed again; only the client is kept.
 */
package jetbrains.youtrack.maintenance.updates

import java.util.Locale

import javax.net.ssl.SSLContext
import javax.ws.rs.client.Client
import javax.ws.rs.client.ClientBuilder
import javax.ws.rs.client.WebTarget

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.rest.JacksonObjectMapperProvider

import mu.KLogging

import org.glassfish.jersey.client.ClientProperties
import org.glassfish.jersey.jackson.JacksonFeature
import org.springframework.stereotype.Service

@Service
class UpdateRest {
    companion object : KLogging() {
        /**
         * Both values are in seconds and are multiplied by 1000 when set, giving 50000 ms each.
         */
        const val socketTimeout = 50;
        const val readTimeout = 50;
        /**
         * A system property can override it; it is read once, when the companion object is
         * initialized.
         */
        private val updateUrl = System.getProperty("youtrack.scheduling.checkForUpdateURL",
                "https://updates.example/youtrack/update.xml")
    }

    /**
     * by lazy, so the client is created at most once, on the first request, and reused afterwards.
     */
    private val client: Client by lazy {
        ClientBuilder
                .newBuilder()
                .register(JacksonObjectMapperProvider::class.java)
                .register(JacksonFeature::class.java)
                .property(ClientProperties.CONNECT_TIMEOUT, socketTimeout * 1000)
                .property(ClientProperties.READ_TIMEOUT, readTimeout * 1000)
                .initSslForClientBuilder()
                .build()
    }

    private fun getProducts(params: Map<String, String>): Products {
        // Adds one query parameter per step, because queryParam returns a new WebTarget; for
        // example {u=10, os=Linux} becomes ?u=10&os=Linux.
        return params.entries.fold(
                client.target(updateUrl),
                { target: WebTarget, entry -> target.queryParam(entry.key, entry.value)
                }).request().get(Products::class.java)
    }

    private fun getProduct(code: String, params: Map<String, String>): Product? =
            getProducts(params).product.find { it.code.any { productCode -> code.equals(productCode, ignoreCase = true) } }

    private fun getChannel(@Suppress("SameParameterValue") productCode: String, channelStatus: ChannelStatus, params: Map<String, String>): Channel? {
        val product = getProduct(productCode, params)
        if (product == null) return null

        var selectedChannelStatus: ChannelStatus? = null
        var selectedChannel: Channel? = null
        for (channel in product.channel) {
            val candidateStatus: ChannelStatus? = getChannelStatus(channel)
            // The last channel for which matches returns true, given the status picked so far, is
            // the one returned.
            if (channelStatus.matches(candidateStatus, selectedChannelStatus)) {
                selectedChannelStatus = candidateStatus
                selectedChannel = channel
            }
        }
        return selectedChannel
    }

    /**
     * A missing channel, a missing build or a build that is not newer all give null.
     */
    fun getNewerBuild(productCode: String, channelStatus: ChannelStatus, params: Map<String, String>): Channel? {
        val channel = getChannel(productCode, channelStatus, params)
        return if (channel?.build?.isNewer() ?: false) channel else null
    }

    private fun getChannelStatus(channel: Channel): ChannelStatus? {
        val status = channel.status
        // Uppercased with Locale.ROOT so the result does not depend on the default locale. A name
        // with no matching constant makes valueOf throw IllegalArgumentException out of
        // getNewerBuild.
        return if (status != null) ChannelStatus.valueOf(status.uppercase(Locale.ROOT)) else null
    }

    // SSL setup failures are only logged, the client is still built
    private fun ClientBuilder.initSslForClientBuilder(): ClientBuilder {
        try {
            transactional {
                this@initSslForClientBuilder.sslContext(SSLContext.getDefault())
            }
        } catch (e: Throwable) {
            logger.warn(e) { "Failed to initialize SSL for the update check client" }
        }
        // Returns the same builder so the call can stay in the builder chain.
        return this
    }

}
