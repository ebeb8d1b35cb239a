package jetbrains.youtrack.maintenance.restdoc

/**
 * Constant true, same as ReportCalculatorThreadsPredicate1; holds no state.
 */
object ReportCalculatorThreadsPredicate2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
