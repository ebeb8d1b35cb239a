package jetbrains.youtrack.maintenance.restdoc

/**
 * Constant true, same as ReportCalculatorThreadsPrimaryFlag; holds no state.
 */
object ReportCalculatorThreadsReadOnlyFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
