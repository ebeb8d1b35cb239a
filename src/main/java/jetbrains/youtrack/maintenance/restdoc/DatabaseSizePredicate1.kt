package jetbrains.youtrack.maintenance.restdoc

/**
 * Always true with no inputs, so the outcome cannot vary at runtime.
 */
object DatabaseSizePredicate1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
