/*
 * A public singleton function object that returns true on each invocation.
 */
package jetbrains.youtrack.maintenance.restdoc

object TextIndexSizePrimaryFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
