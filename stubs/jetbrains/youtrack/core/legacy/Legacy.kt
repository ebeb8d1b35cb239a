// Stand-in for the host's legacy store container and transaction helper; both reach the one store.
package jetbrains.youtrack.core.legacy

import kotlinx.dnq.store.container.StoreContainer

object LegacyStoreContainer : StoreContainer

fun <T> transactional(block: () -> T): T = jetbrains.youtrack.core.transactional(block)
