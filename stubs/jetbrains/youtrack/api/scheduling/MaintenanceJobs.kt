// Stand-in for the host's handle on its maintenance job container.
package jetbrains.youtrack.api.scheduling

import jetbrains.youtrack.api.executor.MaintenanceJobContainer
import jetbrains.youtrack.spring.runtime.ServiceLocator

val maintenanceJobContainer: MaintenanceJobContainer get() = ServiceLocator.getBean<MaintenanceJobContainer>()
