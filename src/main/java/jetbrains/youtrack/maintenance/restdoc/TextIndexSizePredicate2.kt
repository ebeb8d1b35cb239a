package jetbrains.youtrack.maintenance.restdoc

/**
 * Returns true on every call; there is no false branch.
 */
object TextIndexSizePredicate2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
