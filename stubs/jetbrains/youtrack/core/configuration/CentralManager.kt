// Stand-in for the host's access to its application descriptor (also the bean "centralManager").
package jetbrains.youtrack.core.configuration

import webr.framework.controller.CentralManager

val centralManager = CentralManager()
