// Stand-in for the host's maintenance helpers: number formatting and the database disk usage.
package jetbrains.charisma.maintenance

import jetbrains.exodus.entitystore.FileEntityStore
import java.util.Locale

object MaintenanceUtil {
    fun formatFraction(value: Double): String = String.format(Locale.ROOT, "%.2f", value)

    fun formatFractionInPercents(value: Double): String = String.format(Locale.ROOT, "%.1f%%", value * 100)

    fun formatDiskSpace(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        return if (unit == 0) "$bytes B" else String.format(Locale.ROOT, "%.2f %s", value, UNITS[unit])
    }

    fun formatMemorySize(bytes: Long): String = formatDiskSpace(bytes)

    private val UNITS = listOf("B", "KB", "MB", "GB", "TB")
}

/** The size of everything the database keeps on disk, measured again after each invalidate(). */
class DiskSpaceManagement {
    @Volatile
    private var measured: Long? = null

    fun invalidate() {
        measured = null
    }

    val storageSize: Long get() = measured ?: FileEntityStore.instance.diskUsage().also { measured = it }
}
