// Stand-in for the host's job thread pools, registered as beans by the launcher.
package jetbrains.youtrack.core.job.jmx

interface JobThreadPoolMBean {
    val maxPoolSize: Int
}

class JobThreadPool(override val maxPoolSize: Int) : JobThreadPoolMBean
