package jetbrains.youtrack.maintenance.restdoc

/**
 * Always true, identical in behaviour to OnlineUsersPrimaryFlag.
 */
object OnlineUsersReadOnlyFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
