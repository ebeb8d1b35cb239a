// Stand-in for the host's licence checker. There is no licence, so it refuses: it licenses no users,
// no agents and no disk space (so no room for a backup), and the licence has no expiry or free-update dates.
package jetbrains.youtrack.license

object CharismaLicenseChecker {
    @JvmStatic
    fun isEnoughDiskSpace(): Boolean = false

    @JvmStatic
    fun getUserCount(): Int = 0

    @JvmStatic
    fun getAgentCount(): Long = 0

    @JvmStatic
    fun getDiskSpace(): Int = 0

    @JvmStatic
    fun getLicenseExpirationTime(): Long = 0

    @JvmStatic
    fun getLicenseFreeUpdateEnd(): Long = 0
}

fun getCharismaLicenseChecker(): CharismaLicenseChecker = CharismaLicenseChecker
