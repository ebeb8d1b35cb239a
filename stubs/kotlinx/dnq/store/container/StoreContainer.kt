// Stand-in for the ORM's store container; every container resolves to the one store the host opened.
package kotlinx.dnq.store.container

import jetbrains.exodus.entitystore.FileEntityStore

interface StoreContainer {
    val store: FileEntityStore get() = FileEntityStore.instance
}
