// Stand-in for the host's feature flags: a flag is on when its setting is true.
package jetbrains.charisma.maintenance.featureFlags

class FeatureFlag(private val setting: String) {
    val isEnabled: Boolean get() = java.lang.Boolean.getBoolean(setting)
}

val textRecognitionFeatureFlag = FeatureFlag("jetbrains.youtrack.feature.textRecognition")
