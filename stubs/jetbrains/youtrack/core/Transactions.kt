// Stand-in for the host's transaction helpers over the entity store (see FileEntityStore).
package jetbrains.youtrack.core

import jetbrains.exodus.entitystore.FileEntityStore
import kotlinx.dnq.store.container.StoreContainer

/** Runs the block in the thread's session, opening and committing one when none is open. */
fun <T> transactional(block: () -> T): T = FileEntityStore.instance.transactional(false, block)

fun <T> transactionalReadonly(block: () -> T): T = FileEntityStore.instance.transactional(true, block)

/** Commits what the current session changed so far and keeps it open. */
fun flush() = FileEntityStore.instance.flush()

object TransientStoreContainer : StoreContainer
