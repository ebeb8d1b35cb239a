/*
 * A stateless singleton usable as () -> Boolean, returning true always.
 */
package jetbrains.youtrack.maintenance.restdoc

object ReportCalculatorThreadsPrimaryFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
