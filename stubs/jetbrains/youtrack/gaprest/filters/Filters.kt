// Stand-in for the host's REST markers: a resource method whose caller is not the signed-in user but
// one its resource resolves from the request, and one that writes the response body itself. The
// stand-in host signs callers in as usual; such a method sets its own caller.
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
