// Stand-in for the host's localizer: the message key is the message, formatted with its arguments.
package jetbrains.youtrack.core.l10n

import java.text.MessageFormat

class Localizer {
    /** The JVM's default locale. */
    val locale: java.util.Locale get() = java.util.Locale.getDefault()

    fun localizedMsg(key: String, vararg args: Any?): String = if (args.isEmpty()) key else MessageFormat.format(key, *args)
}

val localizer = Localizer()
