// Stand-in for the host's application lifecycle hook; the launcher calls start() on each bean.
package jetbrains.youtrack.api.application

interface AppLifecycleListener {
    fun start() {}
}
