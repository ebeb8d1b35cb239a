// Stand-in for the host's bean lookup over the Spring context the launcher builds.
package jetbrains.youtrack.spring.runtime

import org.springframework.context.ApplicationContext
import kotlin.properties.ReadOnlyProperty

object ServiceLocator {
    @Volatile
    lateinit var context: ApplicationContext

    fun getBean(name: String): Any = context.getBean(name)

    inline fun <reified T> getBean(): T = context.getBean(T::class.java)
}

inline fun <reified T : Any> bean(): ReadOnlyProperty<Any?, T> = ReadOnlyProperty { _, _ -> ServiceLocator.getBean<T>() }
