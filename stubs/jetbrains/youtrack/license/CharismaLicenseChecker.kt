// Stand-in for the host's licence checker. There is no licence, so it refuses: it licenses no users.
package jetbrains.youtrack.license

object CharismaLicenseChecker {
    @JvmStatic
    fun getUserCount(): Int = 0
}
