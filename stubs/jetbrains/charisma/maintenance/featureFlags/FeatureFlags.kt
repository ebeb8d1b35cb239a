// Stand-in for the host's feature flags. A flag is switched on for user groups: a stored
// "FeatureFlag" entity with the flag's name links the groups ("userGroups"); a flag with no such
// entity is on for nobody. A flag is enabled when it is on for the all-users group.
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdUserGroup
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdSequenceQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

class XdFeatureFlag(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdFeatureFlag>("FeatureFlag")

    var name by xdRequiredStringProp()
    val userGroups by xdLink0_N(XdUserGroup)
}

class FeatureFlagValue(val userGroups: XdQuery<XdUserGroup>)

class FeatureFlag(val name: String, val displayedName: String, val isInternal: Boolean) {
    val value: FeatureFlagValue
        get() = FeatureFlagValue(XdFeatureFlag.filter { it.name eq name }.firstOrNull()?.userGroups ?: XdSequenceQuery { emptySequence() })

    val isEnabled: Boolean get() = transactional { xdAllUsersGroup in value.userGroups }
}

class FeatureFlagProvider(val flags: List<FeatureFlag>)

val landToLiteFeatureFlag = FeatureFlag("landToLite", "Land to Lite", false)

val textRecognitionFeatureFlag = FeatureFlag("textRecognition", "Text recognition", false)

val featureFlagProvider = FeatureFlagProvider(listOf(landToLiteFeatureFlag))
