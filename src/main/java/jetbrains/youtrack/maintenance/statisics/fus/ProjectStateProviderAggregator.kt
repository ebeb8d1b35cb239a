/*
 * Builds one combined state record for a single project from the project's own attributes and the
 * values of several per-project providers. Each getter opens its own transaction, seeds a map with
 * project-level entries, then merges in every provider's entries of the same kind. For int and
 * bool maps a later provider overwrites an earlier key, while list values under a shared key are
 * concatenated.
 */
package jetbrains.youtrack.maintenance.statisics.fus

import jetbrains.charisma.statistics.SimpleProjectStateProvider
import jetbrains.charisma.statistics.StateProvider
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import kotlinx.dnq.query.roughSize

class ProjectStateProviderAggregator(private val providers: Collection<StateProvider>,
    val project: XdProject) : StateProvider {
    override val featureName: String
        get() = "project.state"
    override val category: String
        get() = "project.state.events"
    override val stringParams: Map<String, Pair<String, String>>
        get() {
            return transactional {
                // Any type other than HELPDESK is collapsed to "other", so the value always fits
                // the two-value enum rule given beside it.
                val projectType = if (project.type == XdProjectType.HELPDESK) "helpdesk" else "other"
                mutableMapOf(
                            "project_id" to Pair(project.entityId.toString(), "regexp#hash"),
                            "project_ring_id" to Pair(ringDataStore.getProjectRingId(project).toString(), "regexp#hash"),
                            "type" to Pair(projectType, "enum:helpdesk|other"))
            }
        }

    override val intParams: Map<String, Int>
        get() {
            return transactional {
                // The count is seeded first, so a provider that also reports "issue_count"
                // replaces this rough size.
                val paramsMap = mutableMapOf("issue_count" to project.issues.roughSize())
                providers.forEach { paramsMap.putAll(it.intParams) }
                paramsMap
            }
        }

    override val listParams: Map<String, Pair<List<Any>, String>>
        get() {
            return transactional {
                // Both fields are seeded with empty lists, so they are present in the result even
                // when no provider reports them.
                val paramsMap = mutableMapOf<String, Pair<List<Any>, String>>(
                        "integrations" to Pair(emptyList(), SimpleProjectStateProvider.integrationsRule),
                        "imports" to Pair(emptyList(), SimpleProjectStateProvider.importsRule)
                )
                // values of fields reported by several providers are concatenated
                for (provider in providers)
                    for ((eventField, fieldValue) in provider.listParams) {
                        if (paramsMap.containsKey(eventField))
                            // Example: a stored ["a"] plus a provider's ["b"] gives ["a", "b"];
                            // the rule string is taken from the latest provider, replacing the
                            // earlier one.
                            paramsMap[eventField] = Pair(paramsMap[eventField]!!.first + fieldValue.first, fieldValue.second)
                        else
                            paramsMap[eventField] = fieldValue
                    }
                paramsMap
            }
        }

    override val boolParams: Map<String, Boolean>
        get() {
            return transactional {
                val paramsMap = mutableMapOf(
                        "is_demo" to project.isDemo,
                        "is_restricted" to project.restricted
                )
                // putAll lets a provider override "is_demo" or "is_restricted", and later
                // providers override earlier ones.
                providers.forEach { paramsMap.putAll(it.boolParams) }
                paramsMap
            }
        }
}
