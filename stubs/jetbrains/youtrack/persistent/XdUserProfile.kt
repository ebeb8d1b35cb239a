// Stand-in for the host's user profile (the user's settings). The stand-in keeps the settings on the
// user entity itself, so every user has a profile and reading one writes nothing.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdStringProp

class XdUserProfile(entity: Entity) : XdEntity(entity) {
    var uiTheme by xdStringProp()
    var locale by xdStringProp()
    var useSimplifiedUI by xdBooleanProp()
    var unresolvedIssuesOnly by xdBooleanProp()
    var exceptionsCollapsed by xdBooleanProp()
    var propertiesOnTheLeft by xdBooleanProp()
    var disableSilentApplySuggest by xdBooleanProp()
    var disableTrackingOnlineStatus by xdBooleanProp()
    var useAbsoluteDates by xdBooleanProp()
}

val XdUser.profile: XdUserProfile get() = XdUserProfile(entity)
