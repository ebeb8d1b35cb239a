package jetbrains.youtrack.maintenance.restdoc

/**
 * Always true, identical in behaviour to OnlineUsersPredicate1.
 */
object OnlineUsersPredicate2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
