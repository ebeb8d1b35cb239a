// Stand-in for the host's user query helpers.
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter

/** The users whose banned flag is the given one. */
fun XdQuery<XdUser>.filterBanned(banned: Boolean): XdQuery<XdUser> = filter { it.banned eq banned }
