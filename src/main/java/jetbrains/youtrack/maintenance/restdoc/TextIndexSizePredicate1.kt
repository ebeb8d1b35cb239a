package jetbrains.youtrack.maintenance.restdoc

/**
 * Constant true: nothing about the caller or any state is checked.
 */
object TextIndexSizePredicate1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
