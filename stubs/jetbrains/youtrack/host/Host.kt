// Stand-in for the host application (not rebuilt): it reads the settings, opens the file store,
// builds the Spring context over the module and the stand-in beans, starts the lifecycle
// listeners, exports the MBeans, schedules the scheduled beans, serves the REST resources and writes
// its banners and the update check's result to the log.
package jetbrains.youtrack.host

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.misc.UpdateCheckResult
import jetbrains.youtrack.api.misc.UpdateChecker
import jetbrains.youtrack.config.SystemEventsBannerProvider
import jetbrains.youtrack.core.job.jmx.JobThreadPool
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.util.AdditionalResource
import jetbrains.youtrack.persistent.XdRefactoringDescriptor
import jetbrains.youtrack.refactoring.RefactoringContainer
import jetbrains.youtrack.refactoring.RefactoringList
import jetbrains.youtrack.scheduling.LocalScheduling
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import mu.KotlinLogging
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.FilterHolder
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.glassfish.jersey.servlet.ServletContainer
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AnnotationTypeFilter
import org.springframework.core.type.filter.AssignableTypeFilter
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter
import org.springframework.jmx.support.RegistrationPolicy
import java.io.File
import java.net.InetSocketAddress
import java.util.EnumSet
import java.util.Timer
import java.util.function.Supplier
import javax.servlet.DispatcherType
import javax.ws.rs.Path
import kotlin.concurrent.timerTask

class Host private constructor(
    val store: FileEntityStore, val context: AnnotationConfigApplicationContext, private val server: Server, private val notices: Timer
) {
    val port: Int get() = (server.connectors[0] as org.eclipse.jetty.server.ServerConnector).localPort

    fun stop() {
        notices.cancel()
        context.getBeansOfType(LocalScheduling::class.java).values.forEach { it.unschedule() }
        server.stop()
        context.close()
        XdModel.clearListeners()
        store.close()
    }

    companion object {
        private const val MODULE = "jetbrains"
        private val logger by lazy { KotlinLogging.logger {} }

        /** Jersey warns that instance-registered resources implement no provider interface; they need none. */
        private val jerseyProviders = java.util.logging.Logger.getLogger("org.glassfish.jersey.internal.inject.Providers")

        fun start(): Host {
            jerseyProviders.level = java.util.logging.Level.SEVERE
            val location = ConfigurationParameter.getParameter("database.location") ?: System.getProperty("user.home") + "/teamsysdata"
            val store = FileEntityStore(File(location))
            FileEntityStore.instance = store
            XdModel.install(store)
            classes(AssignableTypeFilter(XdEntity::class.java)).forEach { Class.forName(it.name) }
            seedUsers()
            transactional { xdApplicationMetaData; xdAllUsersGroup } // made with the store

            val context = AnnotationConfigApplicationContext()
            ServiceLocator.context = context
            val cpus = Runtime.getRuntime().availableProcessors()
            context.beanFactory.registerSingleton("persistentEntityStore", store)
            context.beanFactory.registerSingleton("reportsJobThreadPool", JobThreadPool(cpus))
            context.beanFactory.registerSingleton("notificationAnalyzerJobThreadPool", JobThreadPool(cpus))
            context.registerBean("mbeanExporter", AnnotationMBeanExporter::class.java, Supplier {
                AnnotationMBeanExporter().apply { setRegistrationPolicy(RegistrationPolicy.REPLACE_EXISTING) }
            })
            context.scan(MODULE)
            context.refresh()

            runRefactorings(context)
            context.getBeansOfType(AppLifecycleListener::class.java).values.forEach { it.start() }
            context.getBeansOfType(LocalScheduling::class.java).values.filter { it.shouldSchedule() }.forEach { it.schedule() }

            val server = Server(InetSocketAddress("127.0.0.1", ConfigurationParameter.getParameter("http.port", "8080").toInt()))
            val handler = ServletContextHandler()
            handler.addFilter(FilterHolder(SignInFilter()).apply { isAsyncSupported = true }, "/*", EnumSet.of(DispatcherType.REQUEST))
            handler.addFilter(FilterHolder(SitemapRoute()).apply { isAsyncSupported = true }, "/*", EnumSet.of(DispatcherType.REQUEST))
            val (additional, api) = classes(AnnotationTypeFilter(Path::class.java))
                .map { it.beanProvider(context) }
                .partition { it is AdditionalResource }
            handler.addServlet(ServletHolder(ServletContainer(Web.application(api))).apply { isAsyncSupported = true }, "/api/*")
            if (additional.isNotEmpty()) handler.addServlet(ServletHolder(ServletContainer(Web.application(additional))), "/*")
            server.handler = handler
            server.start()
            return Host(store, context, server, showNotices(context)).also { logger.info { "Started on http://127.0.0.1:${it.port}/api with the store at $location" } }
        }

        /**
         * The host shows its users the banners of its banner providers, and the administrator the result of
         * each update check. It has no pages: it looks each second and writes what appeared or changed to the log.
         */
        private fun showNotices(context: AnnotationConfigApplicationContext) = Timer("notices", true).apply {
            val providers = context.getBeansOfType(SystemEventsBannerProvider::class.java).values
            val banners = HashMap<SystemEventsBannerProvider, String?>()
            val updateChecker = context.getBean(UpdateChecker::class.java)
            var shown: UpdateCheckResult? = null
            schedule(timerTask {
                providers.forEach { provider ->
                    val banner = provider.renderBanner()
                    if (banners.put(provider, banner) != banner && banner != null) logger.warn { "Banner: $banner" }
                }
                val result = updateChecker.recentResult
                if (result !== shown && result.status != UpdateCheckResult.Status.NOT_AVAILABLE) logger.info { "Update check: $result" }
                shown = result
            }, 1000, 1000)
        }

        /** An empty store gets root, who holds every permission, and guest, who holds none. */
        private fun seedUsers() = transactional {
            if (XdUser.all().entities().none()) {
                listOf("root", "guest").forEach { name -> XdUser.new { login = name; registered = System.currentTimeMillis() } }
            }
        }

        /** Runs each refactoring the program lists once, remembering it by its uid. */
        private fun runRefactorings(context: AnnotationConfigApplicationContext) {
            val refactorings = context.getBeansOfType(RefactoringList::class.java).values.flatMap { it.refactorings }
            context.beanFactory.registerSingleton("ringContextRefactoringContainer", RefactoringContainer(refactorings))
            refactorings.forEach { refactoring ->
                transactional {
                    if (XdRefactoringDescriptor.filter { it.uid eq refactoring.uid }.firstOrNull() == null) {
                        refactoring.execute()
                        XdRefactoringDescriptor.new { uid = refactoring.uid }
                    }
                }
            }
        }

        private fun classes(filter: org.springframework.core.type.filter.TypeFilter): List<Class<*>> {
            val scanner = ClassPathScanningCandidateComponentProvider(false)
            scanner.addIncludeFilter(filter)
            return scanner.findCandidateComponents(MODULE).map { Class.forName(it.beanClassName) }
        }

        private fun Class<*>.beanProvider(context: AnnotationConfigApplicationContext): Any =
            context.getBeanProvider(this).ifAvailable ?: context.autowireCapableBeanFactory.createBean(this)

        /** The program: logs go to the file maintenance.log in the logs.location folder (default ./logs). */
        @JvmStatic
        fun main(args: Array<String>) {
            val logs = File(ConfigurationParameter.getParameter("logs.location", "logs")).absoluteFile
            logs.mkdirs()
            System.setProperty("logs.location", logs.path)
            System.setProperty("org.slf4j.simpleLogger.logFile", File(logs, "maintenance.log").path)
            println("Started on http://127.0.0.1:${start().port}/api, logging to ${logs.path}")
            Thread.currentThread().join()
        }
    }
}
