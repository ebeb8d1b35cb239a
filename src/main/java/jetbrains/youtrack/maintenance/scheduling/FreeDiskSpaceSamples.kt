package jetbrains.youtrack.maintenance.scheduling

import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.stereotype.Service

/**
 * Recent free disk space samples: (time in ms, free bytes), the oldest dropped first.
 */
@Service
@LocalScoped
class FreeDiskSpaceSamples {
    companion object {
        private const val MAX_SAMPLES = 60
    }

    private val samples = ArrayDeque<Pair<Long, Long>>()

    val latestSample: Pair<Long, Long>?
        @Synchronized get() = samples.lastOrNull()

    @Synchronized
    fun addSample(freeSpace: Long) {
        if (samples.size == MAX_SAMPLES) samples.removeFirst()
        samples.addLast(System.currentTimeMillis() to freeSpace)
    }
}
