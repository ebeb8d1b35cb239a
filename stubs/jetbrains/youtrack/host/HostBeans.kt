// Stand-in for the host's bean definitions of services the module autowires or looks up by name.
package jetbrains.youtrack.host

import jetbrains.charisma.maintenance.DiskSpaceManagement
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.youtrack.core.configuration.centralManager
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import webr.framework.controller.CentralManager

@Configuration(proxyBeanMethods = false)
class HostBeans {
    @Bean("centralManager")
    fun centralManager(): CentralManager = centralManager

    @Bean("diskSpaceManagement")
    fun diskSpaceManagement(): DiskSpaceManagement = diskSpaceManagement
}
