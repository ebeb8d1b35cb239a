// Stand-in for the host's exception for a request its rules refuse: a 400 whose message is the reason.
package jetbrains.youtrack.core

import javax.ws.rs.BadRequestException

open class LogicException(message: String) : BadRequestException(message)
