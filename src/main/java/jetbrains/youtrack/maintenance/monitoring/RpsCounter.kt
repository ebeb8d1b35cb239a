/*
 * Estimates requests per second. Every request bumps a running total. Once at least five seconds
 * have passed since the current snapshot began, a new snapshot records the time, the total and the
 * rate over the finished interval. Readers get the last finished interval's rate. It is 0.0 until
 * the first rollover and is only refreshed when a request arrives.
 */
package jetbrains.youtrack.maintenance.monitoring

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.stereotype.Component

@Component
@LocalScoped
class RpsCounter {
    private val requestsCount = AtomicLong(0)
    @Volatile
    private var requestsCountState = RequestsCountState(System.currentTimeMillis(), 0, null)

    fun onRequest() {
        val prevRequestsCountState = requestsCountState
        val currentTime = System.currentTimeMillis()
        val currentCount = requestsCount.incrementAndGet()
        // For example, a snapshot at t=0 with count 100, followed by a request at t=5200 with
        // count 620, gives 1000*520/5200 = 100.0.
        if (currentTime - prevRequestsCountState.startTime >= REQUESTS_PER_SECOND_PERIOD) {
            requestsCountState = RequestsCountState(
                currentTime,
                currentCount, prevRequestsCountState
            )
        }
    }

    val requestsPerSecond: Double
        get() = requestsCountState.average

    private class RequestsCountState(
        val startTime: Long,
        val startCount: Long,
        prev: RequestsCountState?
    ) {
        val average: Double

        init {
            // prev is null only for the initial state, which therefore reports 0.0.
            average = if (prev == null) 0.0 else 1000.0 * (startCount - prev.startCount) /
                    (startTime - prev.startTime)
        }
    }

    companion object {
        private val REQUESTS_PER_SECOND_PERIOD = TimeUnit.SECONDS.toMillis(5)
    }
}
