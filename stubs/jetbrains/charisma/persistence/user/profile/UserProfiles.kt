// Stand-in for the host's user profiles: each bean implementing UserProfilePlugin adds a profile
// under its name to every user. The host serves it at /api/users/{login}/profiles/{name}; a POST
// there changes it, and the elements of a collection served through a resource factory are read
// and changed at .../{name}/{property}/{id}.
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.components.updatable
import jetbrains.gap.resource.metadata.ReadOnlyDelegate
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adaptMap
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.spring.runtime.ServiceLocator
import javax.ws.rs.Consumes
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

interface UserProfilePlugin<T> {
    val name: String

    fun get(resource: User): T?
}

/** A profile that only its own user may see and change. */
interface SecuredUserProfile {
    var user: XdUser

    fun isProfileAccessible(): Boolean = user == loggedInUser

    fun canUpdate(): Boolean = isProfileAccessible()

    fun processChanges(performChangesFunction: () -> Unit) {
        if (!isProfileAccessible()) throw ForbiddenException("You can't change the profile of ${user.login}")
        performChangesFunction()
    }
}

@Path("users/{login}/profiles/{name}")
@Produces(MediaType.APPLICATION_JSON)
class UserProfilesResource {
    @GET
    fun get(@PathParam("login") login: String, @PathParam("name") name: String): Entity = profile(login, name)

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    fun update(@PathParam("login") login: String, @PathParam("name") name: String, body: POJO): Entity {
        val profile = profile(login, name)
        if (!profile.updatable()) throw ForbiddenException("The $name profile can't be changed")
        val changes = body.map.adaptMap(profile.javaClass)
        if (profile is SecuredUserProfile) profile.processChanges { profile.updateFrom(changes) } else profile.updateFrom(changes)
        return profile(login, name)
    }

    @GET
    @Path("{property}/{id}")
    fun getElement(
        @PathParam("login") login: String, @PathParam("name") name: String,
        @PathParam("property") property: String, @PathParam("id") id: String
    ): Entity = element(login, name, property, id).value

    @POST
    @Path("{property}/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    fun updateElement(
        @PathParam("login") login: String, @PathParam("name") name: String,
        @PathParam("property") property: String, @PathParam("id") id: String, body: POJO
    ): Entity {
        element(login, name, property, id).update(body.map)
        return element(login, name, property, id).value
    }

    /** The user's profile of that name: 404 when there is no such user or profile, 403 when it is not the caller's to see. */
    private fun profile(login: String, name: String): Entity {
        val user = XdUser.findByLogin(login) ?: throw NotFoundException("No user $login")
        val plugin = ServiceLocator.context.getBeansOfType(UserProfilePlugin::class.java).values.firstOrNull { it.name == name }
            ?: throw NotFoundException("No profile $name")
        val profile = plugin.get(XodusDatabase.wrap(User::class.java, user.entity)) as Entity? ?: throw NotFoundException("No profile $name")
        if (!profile.accessible()) throw ForbiddenException("The $name profile of $login is not accessible")
        return profile
    }

    @Suppress("UNCHECKED_CAST")
    private fun element(login: String, name: String, property: String, id: String): SingleValueWithSubResources<Entity> {
        val profile = profile(login, name)
        val collection = profile::class.memberProperties.firstOrNull { it.name == property } as KProperty1<Entity, Any?>?
            ?: throw NotFoundException("No property $property")
        collection.isAccessible = true
        val factory = (collection.getDelegate(profile) as? ReadOnlyDelegate<*>)?.resourceFactory as? ReadOnlyResourceFactory<Entity, Any?>
            ?: throw NotFoundException("No elements in $property")
        val sequence = factory.getSubResourceForEntity(profile, collection, null) as ReadOnlySequenceWithSubResources<Entity, Entity>
        return sequence.elementResource(id) as SingleValueWithSubResources<Entity>
    }
}
