// Stand-in for the host's REST markers: a resource method that finds its caller itself (from the
// request, through its resource's resolveUser) and one that writes the response body itself.
package jetbrains.youtrack.gaprest.filters

import jetbrains.youtrack.core.persistent.user.XdUser
import javax.ws.rs.container.ContainerRequestContext

@Target(AnnotationTarget.FUNCTION)
annotation class CustomAuth

@Target(AnnotationTarget.FUNCTION)
annotation class StreamingRequest

interface CustomAuthResource {
    fun resolveUser(req: ContainerRequestContext): XdUser
}
