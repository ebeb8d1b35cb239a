// Stand-in for the host's version comparison: dot-separated numbers compared from the left, a
// missing part counting as 0.
package jetbrains.youtrack.core.comparators

class Version private constructor(private val parts: List<Long>) : Comparable<Version> {
    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val c = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    override fun toString() = parts.joinToString(".")

    companion object {
        @JvmStatic
        fun fromString(version: String): Version = Version(version.trim().split('.').map {
            it.toLongOrNull() ?: throw IllegalArgumentException("Not a version: $version")
        })
    }
}
