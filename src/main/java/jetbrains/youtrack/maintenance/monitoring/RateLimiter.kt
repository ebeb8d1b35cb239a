/*
 * Counts requests per caller and rejects a request once that caller's counter goes past its credit
 * limit, while a scheduled job gives credits back over time. accepts builds a key from the MDC
 * login and ip, and from whether the Authorization header holds a permanent token. That key picks
 * an ApiUserBasket or BrowserUserBasket in userStats. execute runs every addCreditsEvery seconds
 * while enabled, lowers every counter and flushes either map once it holds more than 100,000
 * entries. A guest without a known marker cookie spends from a basket shared by its ip, and each
 * accepted request there issues a new marker.
 */
package jetbrains.youtrack.maintenance.monitoring

import com.intellij.hub.auth.oauth2.token.PermanentToken
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.servlet.http.Cookie
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.scheduling.LocalScheduling
import jetbrains.youtrack.spring.controller.BaseApplication
import kotlin.math.max
import mu.KLogging
import org.quartz.builders.SimpleTriggerBuilder
import org.quartz.triggers.Trigger
import org.slf4j.MDC
import org.springframework.stereotype.Service

/**
 * Enforces requests amount limits
 *
 * The idea is that each endpoint has "credits" amount. Each request spends one "credit".
 * Once in "addCreditsEvery" seconds a configured amount of "credits" is returned till user reaches initial amount of "credits".
 */
@Service
@LocalScoped
class RateLimiter : LocalScheduling() {

  /**
   * Read once from configuration at construction. shouldSchedule also returns it, and while it is
   * false accepts lets every request through.
   */
  @Volatile
  var enabled = ConfigurationParameter.getParameter(ENABLED_PARAM) == "true"

  @Volatile
  var addCreditsEvery: Long = ConfigurationParameter.getParameter(ADD_CREDITS_EVERY_PARAM, "10").toLong()

  /**
   * Fallback with 25 credits and a refill of 5, used when no per-endpoint key matches the url.
   */
  val globalBrowserUserConfig: BrowserUserConfig = BrowserUserConfig()

  /**
   * Shared by every API basket whatever the url: 50 credits and a refill of 20 by default.
   */
  val globalApiUserConfig: ApiUserConfig = ApiUserConfig()

  /**
   * Initial credits config for each endpoint for users using browser
   */
  val perEndpointBrowserUserConfigs: ConcurrentHashMap<String, BrowserUserConfig> = ConcurrentHashMap()

  private val userStats: ConcurrentHashMap<String, Basket> = ConcurrentHashMap()

  /**
   * A guest cookie counts only if its value is in this set, so after a flush old cookies fall back
   * to the ip-wide guest basket.
   */
  private val issuedGuestMarkers: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

  /**
   * These users won't be affected by rating limits
   */
  val allowedLogins: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

  init {
    // The parameter is a comma-separated list whose items are trimmed. If it is missing, no login
    // is exempt.
    allowedLogins.addAll(ConfigurationParameter.getParameter(ALLOWED_LOGINS_PARAM)?.split(",")?.map(String::trim) ?: emptyList())
  }

  /**
   * Seconds are turned into milliseconds, so 10 gives 10000.
   */
  override fun createTrigger(): Trigger = SimpleTriggerBuilder.simpleTriggerBuilder()
    .withIntervalInMilliseconds(TimeUnit.SECONDS.toMillis(addCreditsEvery))
    .build()

  override fun execute() {
    // Credits are returned before the size check, so a flushed map restarts every caller at zero
    // used, which means full credits.
    userStats.values.forEach(Basket::addCredits)

    if (userStats.size > 100_000) {
      logger.warn("Too many guest counters in rate limiter, flushing all")
      userStats.clear()
    }

    if (issuedGuestMarkers.size > 100_000) {
      logger.warn("Too many guest markers in rate limiter, flushing all")
      issuedGuestMarkers.clear()
    }
  }

  override fun shouldSchedule(): Boolean {
    return enabled
  }

  fun accepts(url: String): Boolean {
    if (enabled) {
      // This is a substring match, so any url containing this text skips counting.
      if (url.contains("api/config")) {
        return true
      }

      val login = MDC.get("username")
      if (allowedLogins.contains(login)) {
        return true
      }

      val ip = MDC.get("ip")
      val request = BaseApplication.getRequest()
      // Permanent-token calls are counted per login and ip in one counter, whatever the url.
      if (PermanentToken.isPermanentTokenHeader(request?.getHeader("Authorization"))) {
        val key = """API $login@$ip"""
        return userStats.getOrPut(key, { ApiUserBasket() }).accepts(url)
      } else {
        if (login == "guest") {
          val guestMarkerCookie = BaseApplication.getRequest()?.cookies?.firstOrNull {
            it.name == GUEST_MARKER_COOKIE_NAME && it.value != null && issuedGuestMarkers.contains(it.value)
          }
          if (guestMarkerCookie == null) {
            val key = """Guest @$ip"""
            // A rejected request here gets no marker cookie.
            if (!userStats.getOrPut(key, { BrowserUserBasket() }).accepts(url)) {
              return false
            }
            emitNewGuestCookie()
            return true
          } else {
            val key = """Guest ${guestMarkerCookie.value}@$ip"""
            return userStats.getOrPut(key, { BrowserUserBasket() }).accepts(url)
          }
        } else {
          val key = """Browser $login@$ip"""
          return userStats.getOrPut(key, { BrowserUserBasket() }).accepts(url)
        }
      }
    } else {
      return true
    }
  }

  private fun emitNewGuestCookie() {
    val guestMarker = UUID.randomUUID().toString()
    issuedGuestMarkers.add(guestMarker)
    val guestMarkerCookie = Cookie(GUEST_MARKER_COOKIE_NAME, guestMarker)
    guestMarkerCookie.isHttpOnly = true
    guestMarkerCookie.path = "${BaseApplication.getRequest()?.contextPath}/api"
    BaseApplication.getResponse()?.addCookie(guestMarkerCookie)
  }


  interface Basket {
    fun accepts(url: String): Boolean
    fun addCredits()
  }

  private inner class BrowserUserBasket : Basket {

    private val requests = ConcurrentHashMap<String, AtomicInteger>()

    override fun accepts(url: String): Boolean {
      // The counter rises even when the request is refused. With 25 credits, 30 requests leave 30,
      // one refill of 5 brings it to 25, and the next request makes 26 and is refused.
      val total = requests.getOrPut(url, { AtomicInteger() }).incrementAndGet()
      return total <= getConfig(url).creditsTotal
    }

    override fun addCredits() {
      requests.forEach { (key, counter) ->
        val config = getConfig(key)
        // Clamped at zero: 12 minus 5 gives 7, while 3 minus 5 gives 0.
        counter.set(max(0, counter.get() - config.addCreditAmount))
      }
    }

    private fun getConfig(url: String): BrowserUserConfig {
      // Takes the first entry whose key is a substring of the url. If several keys match, the
      // map's iteration order decides which one wins.
      return perEndpointBrowserUserConfigs.entries.find { url.contains(it.key) }?.value ?: globalBrowserUserConfig
    }
  }

  private inner class ApiUserBasket : Basket {
    private val counter: AtomicInteger = AtomicInteger()

    override fun accepts(url: String): Boolean {
      // Refused calls still raise the counter, as in the browser basket.
      return counter.incrementAndGet() <= globalApiUserConfig.creditsTotal
    }

    override fun addCredits() {
      counter.set(max(0, counter.get() - globalApiUserConfig.addCreditAmount))
    }
  }


  /**
   * Values are read at construction. Because the fields are volatile and baskets read them on
   * every call, changes made at runtime apply to later requests.
   */
  class ApiUserConfig {
    @Volatile
    var creditsTotal = ConfigurationParameter.getParameter(API_CREDITS_TOTAL_PARAM, "50").toInt()

    @Volatile
    var addCreditAmount = ConfigurationParameter.getParameter(API_ADD_CREDITS_PARAM, "20").toInt()
  }

  class BrowserUserConfig {
    @Volatile
    var creditsTotal = ConfigurationParameter.getParameter(CREDITS_TOTAL_PARAM, "25").toInt()

    @Volatile
    var addCreditAmount = ConfigurationParameter.getParameter(ADD_CREDITS_PARAM, "5").toInt()
  }

  companion object : KLogging() {
    private const val GUEST_MARKER_COOKIE_NAME = "GUESTSESSIONID"
    private const val ENABLED_PARAM = "jetbrains.youtrack.rateLimiter.enabled"
    private const val CREDITS_TOTAL_PARAM = "jetbrains.youtrack.rateLimiter.creditsTotal"
    private const val API_CREDITS_TOTAL_PARAM = "jetbrains.youtrack.rateLimiter.api.creditsTotal"
    private const val ADD_CREDITS_EVERY_PARAM = "jetbrains.youtrack.rateLimiter.addCreditsEvery"
    private const val ADD_CREDITS_PARAM = "jetbrains.youtrack.rateLimiter.addCreditAmount"
    private const val API_ADD_CREDITS_PARAM = "jetbrains.youtrack.rateLimiter.api.addCreditAmount"
    private const val ALLOWED_LOGINS_PARAM = "jetbrains.youtrack.rateLimiter.allowedLogins"
  }
}
