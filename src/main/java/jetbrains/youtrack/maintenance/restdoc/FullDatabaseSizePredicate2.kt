package jetbrains.youtrack.maintenance.restdoc

/**
 * Mirrors FullDatabaseSizePredicate1: a constant true with no inputs.
 */
object FullDatabaseSizePredicate2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
