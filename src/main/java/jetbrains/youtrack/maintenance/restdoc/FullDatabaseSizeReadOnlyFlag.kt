package jetbrains.youtrack.maintenance.restdoc

/**
 * Mirrors FullDatabaseSizePrimaryFlag: a constant true with no inputs.
 */
object FullDatabaseSizeReadOnlyFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
