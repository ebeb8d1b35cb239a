// Stand-in for the host's provider of the entity store to the REST framework's resources.
package jetbrains.charisma.main

import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.exodus.entitystore.PersistentEntityStore

class GapStoreProvider {
    /** The store the host opened. */
    val store: PersistentEntityStore get() = FileEntityStore.instance
}

val gapStoreProvider = GapStoreProvider()
