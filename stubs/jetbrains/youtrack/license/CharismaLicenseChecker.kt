// Stand-in for the host's licence checker. There is no licence, so it refuses: in particular the
// licence's disk limit leaves no room for a backup.
package jetbrains.youtrack.license

object CharismaLicenseChecker {
    @JvmStatic
    fun isEnoughDiskSpace(): Boolean = false
}
