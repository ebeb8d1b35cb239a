// Stand-in for the host's count of the users a licence would limit: the real users of the store
// (neither banned nor the guest). There is no licence, so it is no trial.
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size

class LicenseLimitationProvider {
    val realUsersCount: Int get() = XdUser.filter { (it.banned ne true) and !it.isGuest }.size()

    fun getUserCountForLicenseCheck(type: XdUserType): Int =
        XdUser.filter { (it.banned ne true) and !it.isGuest and (it.type eq type) }.size()

    val isTrial: Boolean get() = false
}

val licenseLimitationProvider = LicenseLimitationProvider()
