// Stand-in for the host's glue between REST entities and stored entities.
package jetbrains.charisma.main

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.properties.ReadOnlyProperty

/** The typed wrapper of the REST entity's stored entity. */
fun <X : XdEntity> entityDelegate(): ReadOnlyProperty<DatabaseEntity, X> = ReadOnlyProperty { thisRef, _ -> thisRef.entity.toXd() }
