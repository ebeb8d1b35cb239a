package jetbrains.youtrack.maintenance.restdoc

/**
 * Holds no state and always answers true, so repeated calls agree.
 */
object RequestsPerSecondPredicate1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
