// Stand-in for the host's message declarations: a message is its key, localized when invoked.
package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.core.l10n.localizer
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty0

interface LocalizationMessagesContainer

class LocalizedMessage0(val key: String) {
    operator fun invoke(): String = localizer.localizedMsg(key)
}

fun localize0(key: String): ReadOnlyProperty<Any?, LocalizedMessage0> {
    val message = LocalizedMessage0(key)
    return ReadOnlyProperty { _, _ -> message }
}

fun LocalizationMessagesContainer.getId0(property: KProperty0<LocalizedMessage0>): String = property.get().key
