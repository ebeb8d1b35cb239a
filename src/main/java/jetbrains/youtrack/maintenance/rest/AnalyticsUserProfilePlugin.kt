/*
 * A Spring component that registers the analytics profile under the name "analytics". Each get
 * call builds a new AnalyticsUserProfile bound to the requested user's persistent entity.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import org.springframework.stereotype.Component

@Component
class AnalyticsUserProfilePlugin : UserProfilePlugin<AnalyticsUserProfile> {
  override val name: String = "analytics"

  override fun get(resource: User) = AnalyticsUserProfile().apply { user = resource.xdEntity }
}
