/*
 * Exposes a read-only user profile whose only computed value is an anonymized identifier for the
 * logged-in user. Access checks and change handling use the SecuredUserProfile defaults, and
 * canUpdate rejects every update. The identifier is computed by a read-only delegate from the
 * application salt and the caller's Ring id.
 */
package jetbrains.youtrack.maintenance.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.fus.reporting.anonymization.AnonymizerUtil
import jetbrains.charisma.persistence.user.profile.SecuredUserProfile
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
class AnalyticsUserProfile : DelegateProvider<AnalyticsUserProfile>(), SecuredUserProfile {
  companion object {
    /**
     * Used in place of a missing Ring id, so every user without one gets the same anonymized
     * value.
     */
    const val DEFAULT_ID = "unknown"
  }

  override val id: String = "analyticsProfile"
  @JsonIgnore
  override lateinit var user: XdUser

  /**
   * Both accessibility checks use the SecuredUserProfile default, so the DelegateProvider check
   * and the profile check always agree.
   */
  protected override fun isAccessible(): Boolean = isProfileAccessible()
  override fun isProfileAccessible(): Boolean =
    super<SecuredUserProfile>.isProfileAccessible()

  override fun processChanges(performChangesFunction: () -> Unit) {
    super<SecuredUserProfile>.processChanges(performChangesFunction)
  }

  override fun canUpdate(): Boolean {
    return false
  }

  /**
   * Computed from loggedInUser rather than the user field, so the value identifies whoever makes
   * the request.
   */
  private val analyticsIdDelegate = readOnlyDelegate {
    // Ring id of the logged-in user, anonymized with the application salt
    AnonymizerUtil.anonymize(xdApplicationMetaData.salt.toByteArray(), ringDataStore.getUserRingId(loggedInUser) ?: DEFAULT_ID)
  }

  @RestInternal
  val analyticsId by analyticsIdDelegate
}
