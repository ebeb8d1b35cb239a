/*
 * Turns every project into its own aggregated state provider. Inside one transaction it loads all
 * projects and asks each injected ProjectStateProvider for that project's state. The resulting
 * list is built eagerly, so each read of the property reloads every project.
 */
package jetbrains.youtrack.maintenance.statisics.fus

import jetbrains.charisma.statistics.ProjectStateProvider
import jetbrains.charisma.statistics.StateProvider
import jetbrains.charisma.statistics.StateProviderFactory
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.toList
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ProjectStateProviderFactory : StateProviderFactory {
    @Autowired
    lateinit var projectStateProviders: List<ProjectStateProvider>

    override val providers: Iterable<StateProvider>
        get() {
            return transactional {
                XdProject.all().toList().map { project -> ProjectStateProviderAggregator(projectStateProviders.map { it.getProjectState(project) }, project) }
            }
        }
}
