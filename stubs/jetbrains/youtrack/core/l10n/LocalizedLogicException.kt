// Stand-in for the host's refusal with a message key: a LogicException whose message is the key.
package jetbrains.youtrack.core.l10n

import jetbrains.youtrack.core.LogicException

class LocalizationObject(val key: String)

class LocalizedLogicException(val localizationObject: LocalizationObject) : LogicException(localizationObject.key)
