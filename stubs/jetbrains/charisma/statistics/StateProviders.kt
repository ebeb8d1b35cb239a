// Stand-in for the host's state statistics: a state provider reports named values (ints, booleans,
// strings and lists with their rules); factories and project providers give more of them; the
// simple project provider reports a project's integrations and imports, stored on the project as
// comma lists ("integrations", "imports").
package jetbrains.charisma.statistics

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.size
import org.springframework.stereotype.Component

interface StateProvider {
    val featureName: String

    /** The group the provider's values are sent in; by default its own name. */
    val category: String get() = featureName

    val sendToFus: Boolean get() = true

    val intParams: Map<String, Int>

    val boolParams: Map<String, Boolean>

    val stringParams: Map<String, Pair<String, String>>

    val listParams: Map<String, Pair<List<Any>, String>> get() = emptyMap()
}

interface StateProviderFactory {
    val providers: Iterable<StateProvider>
}

interface ProjectStateProvider {
    fun getProjectState(project: XdProject): StateProvider
}

@Component
class SimpleProjectStateProvider : ProjectStateProvider {
    override fun getProjectState(project: XdProject): StateProvider = object : StateProvider {
        override val featureName = "project.state"
        override val intParams = emptyMap<String, Int>()
        override val boolParams = emptyMap<String, Boolean>()
        override val stringParams = emptyMap<String, Pair<String, String>>()
        override val listParams: Map<String, Pair<List<Any>, String>>
            get() = mapOf("integrations" to Pair(project.names("integrations"), integrationsRule),
                "imports" to Pair(project.names("imports"), importsRule))
    }

    private fun XdProject.names(key: String): List<Any> =
        (entity.getProperty(key) as String?)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()

    companion object {
        const val integrationsRule = "regexp:[\\w.-]+"
        const val importsRule = "regexp:[\\w.-]+"
    }
}

/** The number of entities; the hint (an expected size) changes nothing for an in-memory query. */
@Suppress("UNUSED_PARAMETER")
fun <T : XdEntity> XdQuery<T>.smartSize(hint: Int): Int = size()

/** The profiles of the users who are neither banned nor the guest. */
fun activeUserProfiles(): XdQuery<XdUserProfile> =
    XdUser.allUsers.filter { it.banned ne true }.exclude(userService.guest).mapDistinct { it.profile }
