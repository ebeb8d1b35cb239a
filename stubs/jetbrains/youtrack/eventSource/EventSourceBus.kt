// Stand-in for the host's live-update channel; the stand-in host offers none, so no connections.
package jetbrains.youtrack.eventSource

class EventSourceBus {
    val connectionsCount: Long get() = 0L
}

val eventSourceBus = EventSourceBus()
