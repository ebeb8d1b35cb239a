// Stand-in for the host's lifetimes of signed links.
package jetbrains.youtrack.api.misc

import java.util.concurrent.TimeUnit

enum class SignatureDuration(val millis: Long) {
    /** A link shown on a web page. */
    WEB(TimeUnit.HOURS.toMillis(1))
}
