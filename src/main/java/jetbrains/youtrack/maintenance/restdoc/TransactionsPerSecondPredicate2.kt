package jetbrains.youtrack.maintenance.restdoc

/**
 * Same as Predicate1: takes no input and always returns true.
 */
object TransactionsPerSecondPredicate2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
