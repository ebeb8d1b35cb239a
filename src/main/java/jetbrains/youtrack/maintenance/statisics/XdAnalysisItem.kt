/*
 * Defines a persisted analysis record in the transient store container under the entity type name
 * "DataAnalysisItem". Each record holds a type label, a data string, a creation time in epoch
 * milliseconds and an optional user. The factory fills the user and time from the current login
 * and clock, then runs the caller's init block, which can override them.
 */
package jetbrains.youtrack.maintenance.statisics

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.xdRequiredStringProp

class XdAnalysisItem(entity: Entity) : XdEntity(entity) {
  companion object : XdNaturalEntityType<XdAnalysisItem>("DataAnalysisItem", TransientStoreContainer) {
    fun new(type: String, data: String, init: XdAnalysisItem.() -> Unit = {}) =
      XdAnalysisItem.new().apply {
        this.type = type
        this.data = data
        user = loggedInUserOrNull
        timestamp = System.currentTimeMillis()
        init()
      }
  }

  var timestamp by xdRequiredLongProp()

  var type by xdRequiredStringProp()

  /**
   * When the linked user is deleted, the link is cleared and the item itself is kept.
   */
  var user: XdUser? by xdLink0_1(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)

  var data by xdRequiredStringProp()
}
