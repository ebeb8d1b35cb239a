// Stand-in for the host's read-only mode: the database is read-only when its folder cannot be written.
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.persistentEntityStore
import java.io.File

fun isReadonly(): Boolean = !File(persistentEntityStore.location).canWrite()
