/*
 * Fetches the Spring JMX exporter bean named mbeanExporter from the service locator.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.springframework.jmx.export.MBeanExporter

fun getMbeanExporter(): MBeanExporter = ServiceLocator.getBean("mbeanExporter") as MBeanExporter
