package jetbrains.youtrack.maintenance.updates

enum class ChannelStatus {
    RELEASE;

    /**
     * Whether a channel of the candidate status answers a request for this status.
     */
    fun matches(candidate: ChannelStatus?, @Suppress("UNUSED_PARAMETER") selected: ChannelStatus?): Boolean = candidate == this
}
