// Stand-in for the host's event log: an event is a commit that changed the store. The last one is
// the time the store's entities file was last written when the program started, then each commit.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.youtrack.core.persistent.persistentEntityStore
import org.springframework.stereotype.Service
import java.io.File

interface EventService {
    fun hasEventsSince(time: Long): Boolean
}

@Service("eventService")
class StoreEventService : EventService {
    @Volatile
    private var lastEvent = File(persistentEntityStore.location, FileEntityStore.ENTITIES).lastModified()

    init {
        persistentEntityStore.afterCommit += { lastEvent = System.currentTimeMillis() }
    }

    override fun hasEventsSince(time: Long): Boolean = lastEvent >= time
}
