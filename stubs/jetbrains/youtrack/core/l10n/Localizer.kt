// Stand-in for the host's localizer: the message key is the message, formatted with its arguments.
// The keys are English, so English is the one language it offers.
package jetbrains.youtrack.core.l10n

import java.text.MessageFormat
import java.util.Locale

class Localizer {
    /** The JVM's default locale. */
    val locale: java.util.Locale get() = java.util.Locale.getDefault()

    fun localizedMsg(key: String, vararg args: Any?): String = if (args.isEmpty()) key else MessageFormat.format(key, *args)

    val allLocales: List<LocaleDescriptor> get() = listOf(LocaleDescriptor(Locale.ENGLISH))
}

class LocaleDescriptor(val locale: Locale)

val localizer = Localizer()
