/*
 * Constant-true function object, giving the same result as TextIndexSizePrimaryFlag.
 */
package jetbrains.youtrack.maintenance.restdoc

object TextIndexSizeReadOnlyFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
