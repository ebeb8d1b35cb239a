// Stand-in for the host's web layer: the sign-in filter (HTTP Basic names an existing user, no
// header means guest; the rate limiter may refuse the call) and the REST application with its JSON
// reader, writer and transactions.
package jetbrains.youtrack.host

import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Json
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adaptMap
import jetbrains.gap.resource.pojo.posted
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.maintenance.monitoring.RateLimiter
import jetbrains.youtrack.maintenance.monitoring.RpsCounter
import jetbrains.youtrack.service.userSessionTracker
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.ConstraintsValidationException
import org.glassfish.jersey.CommonProperties
import org.glassfish.jersey.internal.inject.AbstractBinder
import org.glassfish.jersey.server.ResourceConfig
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider
import org.slf4j.MDC
import org.slf4j.helpers.BasicMDCAdapter
import org.slf4j.helpers.NOPMDCAdapter
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Base64
import javax.servlet.Filter
import javax.servlet.FilterChain
import javax.servlet.FilterConfig
import javax.servlet.ServletRequest
import javax.servlet.ServletResponse
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.BadRequestException
import javax.ws.rs.Produces
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.core.MultivaluedMap
import javax.ws.rs.core.StreamingOutput
import javax.ws.rs.ext.MessageBodyReader
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.MessageBodyWriter

class SignInFilter : Filter {
    override fun init(filterConfig: FilterConfig?) {}

    override fun destroy() {}

    override fun doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain) {
        request as HttpServletRequest
        val header = request.getHeader("Authorization")
        val login = if (header != null && header.startsWith("Basic ", ignoreCase = true)) {
            // Only the login before the first colon is kept, and this stub never checks the
            // password, unlike YouTrack, which signs a caller in only after verifying their
            // credentials.
            String(Base64.getDecoder().decode(header.substring(6).trim())).substringBefore(':')
        } else {
            "guest"
        }
        val user = XdUser.findByLogin(login)
        if (user == null) {
            (response as HttpServletResponse).setHeader("WWW-Authenticate", "Basic realm=\"maintenance\"")
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "No user $login")
            return
        }
        principalManager.signIn(user)
        MDC.put("username", login)
        MDC.put("ip", request.remoteAddr)
        try {
            if (!user.isGuest) userSessionTracker.seen(login)
            (ServiceLocator.getBean("rpsCounter") as RpsCounter).onRequest()
            if (!(ServiceLocator.getBean("rateLimiter") as RateLimiter).accepts(request.requestURI)) {
                (response as HttpServletResponse).sendError(SC_TOO_MANY_REQUESTS, "Too many requests")
                return
            }
            chain.doFilter(request, response)
        } finally {
            principalManager.signIn(null)
            MDC.remove("username")
            MDC.remove("ip")
        }
    }

    companion object {
        const val SC_TOO_MANY_REQUESTS = 429

        init {
            // The logging backend keeps no MDC; the caller's login and address go there, so slf4j's own is used.
            if (MDC.getMDCAdapter() is NOPMDCAdapter) {
                MDC::class.java.getDeclaredField("mdcAdapter").apply { isAccessible = true }.set(null, BasicMDCAdapter())
            }
        }
    }
}

object Web {
    fun application(resources: List<Any>) = ResourceConfig().apply {
        property(CommonProperties.FEATURE_AUTO_DISCOVERY_DISABLE, true)
        resources.forEach { registerInstances(it) }
        register(EntityReader())
        register(EntityCollectionReader())
        register(JsonWriter())
        register(ErrorMapper())
        register(ConstraintsMapper())
        register(object : AbstractBinder() {
            override fun configure() {
                bind(TransactionalInvocation::class.java).to(ResourceMethodInvocationHandlerProvider::class.java)
            }
        })
    }
}

/** Each resource method runs in a transaction; a failed commit fails the call like the method would. */
class TransactionalInvocation : ResourceMethodInvocationHandlerProvider {
    override fun create(method: org.glassfish.jersey.server.model.Invocable) = InvocationHandler { target, m, args ->
        try {
            FileEntityStore.instance.transactional { m.invoke(target, *(args ?: emptyArray())) }
        } catch (e: InvocationTargetException) {
            throw e
        } catch (e: Throwable) {
            throw InvocationTargetException(e)
        }
    }
}

/** A refused request answers its status with the reason as JSON: {"error": message}. */
class ErrorMapper : ExceptionMapper<WebApplicationException> {
    override fun toResponse(exception: WebApplicationException): Response =
        if (exception.response.hasEntity()) exception.response
        else Response.fromResponse(exception.response).type(MediaType.APPLICATION_JSON_TYPE).entity(mapOf("error" to exception.message)).build()
}

/** A commit the model's rules refuse is the client's mistake: 400 with the reason. */
class ConstraintsMapper : ExceptionMapper<ConstraintsValidationException> {
    override fun toResponse(exception: ConstraintsValidationException) = ErrorMapper().toResponse(BadRequestException(exception.message))
}

/** A body for an Entity parameter: the JSON map as a POJO, or a detached instance of a concrete class. */
class EntityReader : MessageBodyReader<Any> {
    override fun isReadable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?) =
        Entity::class.java.isAssignableFrom(type) || type == POJO::class.java

    @Suppress("UNCHECKED_CAST")
    override fun readFrom(
        type: Class<Any>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
        httpHeaders: MultivaluedMap<String, String>?, entityStream: InputStream
    ): Any {
        val map = posted { Json.mapper.readValue(entityStream, Map::class.java) as Map<String, Any?> }
        return if (type == Entity::class.java || type == POJO::class.java) POJO(map) else map.adaptMap(type as Class<Entity>)
    }
}

/** A JSON array body for a collection of entities: one detached instance per element. */
class EntityCollectionReader : MessageBodyReader<Collection<Entity>> {
    private fun elementType(genericType: Type?): Class<*>? {
        val argument = (genericType as? ParameterizedType)?.actualTypeArguments?.singleOrNull()
        val element = (argument as? WildcardType)?.upperBounds?.singleOrNull() ?: argument
        return (element as? Class<*>)?.takeIf { Entity::class.java.isAssignableFrom(it) }
    }

    override fun isReadable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?) =
        Collection::class.java.isAssignableFrom(type) && elementType(genericType) != null

    @Suppress("UNCHECKED_CAST")
    override fun readFrom(
        type: Class<Collection<Entity>>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
        httpHeaders: MultivaluedMap<String, String>?, entityStream: InputStream
    ): Collection<Entity> {
        val elementType = elementType(genericType) as Class<Entity>
        return posted { (Json.mapper.readValue(entityStream, List::class.java) as List<Map<String, Any?>>).map { it.adaptMap(elementType) } }
    }
}

/** Writes JSON, the media type of a resource method that names none. */
@Produces(MediaType.APPLICATION_JSON)
class JsonWriter : MessageBodyWriter<Any> {
    private val passThrough = listOf(String::class.java, ByteArray::class.java, InputStream::class.java, StreamingOutput::class.java, File::class.java)

    override fun isWriteable(type: Class<*>, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType) =
        mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE) && passThrough.none { it.isAssignableFrom(type) }

    override fun writeTo(
        t: Any, type: Class<*>?, genericType: Type?, annotations: Array<out Annotation>?, mediaType: MediaType?,
        httpHeaders: MultivaluedMap<String, Any>?, entityStream: OutputStream
    ) = Json.mapper.writeValue(entityStream, t)
}
