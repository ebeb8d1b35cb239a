package jetbrains.youtrack.maintenance.restdoc

/**
 * Takes no arguments and always yields true; there is no failing case.
 */
object RequestsPerSecondPredicate2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
