// Stand-in for the host's Jackson provider for REST clients: the host's JSON mapper.
package jetbrains.youtrack.rest

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.gap.resource.Json
import javax.ws.rs.ext.ContextResolver

class JacksonObjectMapperProvider : ContextResolver<ObjectMapper> {
    override fun getContext(type: Class<*>?): ObjectMapper = Json.mapper
}
