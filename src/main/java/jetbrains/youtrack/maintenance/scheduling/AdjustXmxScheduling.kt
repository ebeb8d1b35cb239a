/*
 * Runs on a cron schedule, weekly by default, and raises the -Xmx entry in the bundle's jvmoptions
 * file when the database's disk usage exceeds the running JVM's maximum heap. execute sets a
 * memory ceiling from physical RAM, then raises a proposed heap in 200 MB steps until it covers
 * the database size or reaches that ceiling. If the result is larger than the current heap, it
 * copies the dist file into place when the options file is missing and then rewrites the file.
 * Scheduling needs the conf location property and is off when the disable property is set.
 */
package jetbrains.youtrack.maintenance.scheduling

import com.sun.management.OperatingSystemMXBean

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.management.ManagementFactory
import java.nio.charset.StandardCharsets

import jetbrains.charisma.maintenance.featureFlags.textRecognitionFeatureFlag
import jetbrains.exodus.env.EnvironmentStatistics
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.scheduling.LocalCronScheduling

import mu.KLogging

import org.apache.commons.io.IOUtils
import org.springframework.stereotype.Service

@Service
@LocalScoped
class AdjustXmxScheduling : LocalCronScheduling() {
    companion object : KLogging() {
        private val DISABLE = java.lang.Boolean.getBoolean("jetbrains.youtrack.memoryTracking.disable")
        private val BUNDLE_CONF_FOLDER: String? = System.getProperty("jetbrains.youtrack.confLocation")
        /**
         * When the conf property is absent, both files get a null parent, but shouldSchedule then
         * returns false, so execute never uses them.
         */
        private val JVMOPTIONS_FILE = File(BUNDLE_CONF_FOLDER, "youtrack.jvmoptions")
        private val JVMOPTIONS_DIST_FILE = File(BUNDLE_CONF_FOLDER, "youtrack.jvmoptions.dist")

        /**
         * adjustXmx removes any line equal to this text before appending it, so repeated runs
         * leave a single marker.
         */
        const val COMMENT_LINE = "# The following line has been added automatically as YouTrack was running low on memory"
    }

    override val cron: String = System.getProperty("youtrack.memory.cron", "0 0 12 ? * SUN")

    /**
     * Read once at construction, and maxMemory is the running JVM's heap limit, so rewriting the
     * file does not change it in this process; 2 GiB gives 2048.
     */
    private val currentXmx = getMegabytes(Runtime.getRuntime().maxMemory())
    private val totalRam = getMegabytes((ManagementFactory.getOperatingSystemMXBean() as OperatingSystemMXBean).totalPhysicalMemorySize)
    /**
     * Recomputed from the store's disk-usage statistic on every read, including each loop check in
     * execute.
     */
    private val databaseSize: Long
        get() = getMegabytes(persistentEntityStore.getEnvironment().getStatistics().getStatisticsItem(EnvironmentStatistics.Type.DISK_USAGE).getTotal())

    private val ocrRunning: Boolean
        get() = textRecognitionFeatureFlag.isEnabled

    override fun shouldSchedule(): Boolean {
        return BUNDLE_CONF_FOLDER != null && !DISABLE
    }

    override fun execute() {
        val ram4Java: Double = when {
            // Examples: 32000 MB RAM gives 27000; 16000 MB with OCR enabled gives 14500; 16000 MB
            // without it gives 12000.
            totalRam > 20000 -> (totalRam - 5000).toDouble() //above 20g leave 5g to free RAM
            ocrRunning -> totalRam - 1500.0
            else -> totalRam * 0.75 //leave 25% for OS and Java itself
        }
        try {
            var proposedXmx = currentXmx
            // Example: current 2048, database 2500, ceiling 12000 gives 2248, 2448, then 2648. The
            // loop stops once the ceiling is reached, so the result can pass it by less than 200.
            while (databaseSize > proposedXmx && proposedXmx < ram4Java) {
                proposedXmx += 200 //increase by 200MB
            }
            // The heap is only ever raised here, never lowered.
            if (proposedXmx > currentXmx) {
                logger.warn("Insufficient memory for a DB cache: $currentXmx Mb is available for the $databaseSize Mb database")
                // Must run before adjustXmx, which reads the file; any exception from either call
                // is caught below and only logged.
                ensureJvmOptionsExist()
                adjustXmx(proposedXmx)
            }
        } catch (e: Exception) {
            logger.warn("Failed to update YouTrack memory settings", e)
        }
    }

    private fun adjustXmx(value: Long) {
        logger.info("Updating Xmx RAM limit to $value MB")
        val builder = StringBuilder()
        // Commented-out -Xmx lines are kept, and only active ones and old markers are dropped.
        JVMOPTIONS_FILE.readLines(StandardCharsets.UTF_8)
                .filterNot { line -> line.isActiveXmxLine() }
                .filterNot { line -> line == COMMENT_LINE }
                .forEach { line -> builder.append(line).append('\n') }

        builder.append(COMMENT_LINE).append('\n')
        builder.append("-Xmx${value}m").append('\n')

        // The whole file is replaced, with each line ending in a newline.
        JVMOPTIONS_FILE.writeText(builder.toString())
    }

    private fun ensureJvmOptionsExist() {
        if (!JVMOPTIONS_FILE.exists()) {
            logger.info("No youtrack.jvmoptions file found, will create it")
            FileInputStream(JVMOPTIONS_DIST_FILE).use { input ->
                FileOutputStream(JVMOPTIONS_FILE).use { output -> IOUtils.copy(input, output) }
            }
        }
    }

    private fun getMegabytes(bytes: Long): Long = bytes / 1024 / 1024

    /**
     * A line counts as active if it contains -Xmx anywhere and does not start with # after
     * trimming.
     */
    private fun String.isActiveXmxLine() = contains("-Xmx") && !trim().startsWith('#')
}
