// Stand-in for the host's REST framework type mappings: which REST classes stand for stored
// entities. The registry finds every mapping object of the program and resolves "$type" names.
package jetbrains.youtrack.gaprest.db.mapping

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter

interface TypeMapping {
    fun getAllTypes(): Collection<Class<out DatabaseEntity>>

    fun wrap(it: Entity): DatabaseEntity

    fun getSuperType(): Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>>
}

object TypeMappings {
    /** Every mapping object under the program's packages. */
    val mappings: List<TypeMapping> by lazy {
        val scanner = ClassPathScanningCandidateComponentProvider(false)
        scanner.addIncludeFilter(AssignableTypeFilter(TypeMapping::class.java))
        scanner.findCandidateComponents("jetbrains").map { Class.forName(it.beanClassName).getField("INSTANCE").get(null) as TypeMapping }
    }

    /** The REST class whose "$type" name is given, or null. */
    fun typeOf(name: String): Class<out DatabaseEntity>? =
        mappings.flatMap { it.getAllTypes() }.firstOrNull { it.simpleName == name }
}
