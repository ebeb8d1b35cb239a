package jetbrains.youtrack.maintenance.restdoc

/**
 * Invoking it never fails and always yields true.
 */
object ReportCalculatorThreadsPredicate1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
