/*
 * Exposes the rate limiter's settings and the current request rate as a Spring JMX managed
 * resource in the Maintenance group. Each read-only attribute is a LocalScopedDelegate whose
 * lambda reads the injected RateLimiter or RpsCounter. Each operation makes its change inside
 * transactionalInScope, using the container taken from WebLocalScope. Only enable and
 * setAddCreditsEvery call reschedule, and both call it after the new value is stored.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.charisma.maintenance.MaintenanceUtil
import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.api.webr.LocalScopedDelegate
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.maintenance.monitoring.RateLimiter
import jetbrains.youtrack.maintenance.monitoring.RpsCounter
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@ManagedResource
@Component("RateLimiter")
@ManagedResourceType("Maintenance")
@LocalScoped
class RateLimiterTelemetry : ContainerAware {
    override val container: BeanContainer = WebLocalScope.container
    @Autowired
    private lateinit var rpsCounter: RpsCounter
    @Autowired
    private lateinit var rateLimiter: RateLimiter

    @get:ManagedAttribute
    val enabled by LocalScopedDelegate { rateLimiter.enabled }

    /**
     * Reads the global browser-user config only; per-URL overrides are not reflected here.
     */
    @get:ManagedAttribute
    val creditsTotal by LocalScopedDelegate { rateLimiter.globalBrowserUserConfig.creditsTotal }
    @get:ManagedAttribute
    val addCreditsEvery by LocalScopedDelegate { rateLimiter.addCreditsEvery }
    @get:ManagedAttribute
    val addCreditAmount by LocalScopedDelegate { rateLimiter.globalBrowserUserConfig.addCreditAmount }

    @get:ManagedAttribute
    val apiCreditsTotal by LocalScopedDelegate { rateLimiter.globalApiUserConfig.creditsTotal }
    @get:ManagedAttribute
    val apiAddCreditAmount by LocalScopedDelegate { rateLimiter.globalApiUserConfig.addCreditAmount }

    @get:ManagedAttribute
    val allowedLogins by LocalScopedDelegate { rateLimiter.allowedLogins.joinToString(", ") }

    @get:ManagedAttribute
    val totalRps by LocalScopedDelegate { MaintenanceUtil.formatFraction(rpsCounter.requestsPerSecond) }

    @ManagedOperation
    fun enable() {
        transactionalInScope {
            rateLimiter.enabled = true
            // Called after the flag is set, so the reschedule runs with enabled already true.
            rateLimiter.reschedule()
        }
    }

    @ManagedOperation
    fun disable() {
        // Unlike enable, this does not call reschedule.
        transactionalInScope { rateLimiter.enabled = false }
    }

    @ManagedOperation
    fun setAddCreditsEvery(seconds: Int) {
        transactionalInScope {
            // The Int seconds are widened to Long, and reschedule runs afterwards so it uses the
            // new interval.
            rateLimiter.addCreditsEvery = seconds.toLong()
            rateLimiter.reschedule()
        }
    }

    @ManagedOperation
    fun setCreditsTotal(credits: Int) {
        transactionalInScope { rateLimiter.globalBrowserUserConfig.creditsTotal = credits }
    }

    @ManagedOperation
    fun setAddCreditAmount(credits: Int) {
        transactionalInScope { rateLimiter.globalBrowserUserConfig.addCreditAmount = credits }
    }

    @ManagedOperation
    fun setCreditsTotalForUrl(credits: Int, url: String) {
        // getOrPut creates a default BrowserUserConfig for an unseen URL, so addCreditAmount for
        // that URL keeps that default until set separately.
        transactionalInScope {
            (rateLimiter.perEndpointBrowserUserConfigs.getOrPut(url, { RateLimiter.BrowserUserConfig() })).creditsTotal = credits
        }
    }

    @ManagedOperation
    fun setAddCreditAmountForUrl(credits: Int, url: String) {
        transactionalInScope {
            (rateLimiter.perEndpointBrowserUserConfigs.getOrPut(url, { RateLimiter.BrowserUserConfig() })).addCreditAmount = credits
        }
    }

    @ManagedOperation
    fun listUrlCustomizations(): String = transactionalInScope {
        // One line per URL, e.g. "/api/x: total 10, add amount 2"; with no customizations the
        // result is an empty string.
        rateLimiter.perEndpointBrowserUserConfigs.entries.joinToString("\n") {
            "${it.key}: total ${it.value.creditsTotal}, add amount ${it.value.addCreditAmount}"
        }
    }

    @ManagedOperation
    fun clearUrlCustomizations() {
        transactionalInScope {
            // Only per-URL overrides are removed; the global browser and API configs stay as they
            // are.
            rateLimiter.perEndpointBrowserUserConfigs.clear()
        }
    }

    @ManagedOperation
    fun addAllowedLogin(login: String): Boolean = transactionalInScope { rateLimiter.allowedLogins.add(login) }

    /**
     * Returns the result of remove, which is false when the login was not in the collection.
     */
    @ManagedOperation
    fun removeAllowedLogin(login: String): Boolean = transactionalInScope { rateLimiter.allowedLogins.remove(login) }

    @ManagedOperation
    fun clearAllowedLogins() {
        transactionalInScope { rateLimiter.allowedLogins.clear() }
    }
}
