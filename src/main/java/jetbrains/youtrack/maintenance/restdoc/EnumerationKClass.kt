/*
 * Singleton function that returns the KClass of java.util.Enumeration, typed as KClass<out Any>.
 */
package jetbrains.youtrack.maintenance.restdoc

import java.util.Enumeration
import kotlin.reflect.KClass

object EnumerationKClass : () -> KClass<out Any> by { Enumeration::class }
