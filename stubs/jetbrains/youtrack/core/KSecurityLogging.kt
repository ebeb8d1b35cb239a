// Stand-in for the host's security log: a companion base whose securityLogger writes to the logger "security".
package jetbrains.youtrack.core

import mu.KLogger
import mu.KotlinLogging

open class KSecurityLogging {
    val securityLogger: KLogger = KotlinLogging.logger("security")
}
