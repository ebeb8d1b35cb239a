/*
 * A public function object whose invoke returns true unconditionally.
 */
package jetbrains.youtrack.maintenance.restdoc

object RequestsPerSecondPrimaryFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
