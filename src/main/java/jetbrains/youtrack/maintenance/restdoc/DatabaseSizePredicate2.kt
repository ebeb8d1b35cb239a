package jetbrains.youtrack.maintenance.restdoc

/**
 * Singleton object whose answer is fixed at true.
 */
object DatabaseSizePredicate2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
