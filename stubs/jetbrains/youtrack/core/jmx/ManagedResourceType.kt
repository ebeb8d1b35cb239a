// Stand-in for the host's grouping mark of managed beans.
package jetbrains.youtrack.core.jmx

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ManagedResourceType(val value: String)
