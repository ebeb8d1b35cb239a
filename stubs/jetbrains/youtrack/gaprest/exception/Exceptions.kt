// Stand-in for the host's REST exceptions with a message key: the key is the message, so the host
// answers {"error": "<key>"} with the exception's status; a field error also names the field.
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

open class LocalizedBadRequestException(key: String) : BadRequestException(key)

open class LocalizedForbiddenException(key: String) : ForbiddenException(key)

/** A field of an entity type whose value is not valid. */
class FieldError(val entityType: Class<*>, val field: String)

fun invalidFieldError(entityType: Class<*>, field: String) = FieldError(entityType, field)

class LocalizedFieldException(val field: String, val entityType: Class<*>, val error: FieldError, key: String) :
    BadRequestException(key, Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON_TYPE)
        .entity(mapOf("error" to key, "field" to field)).build())
