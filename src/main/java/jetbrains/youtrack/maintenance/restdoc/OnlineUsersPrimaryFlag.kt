/*
 * A public singleton function object whose invoke returns true every time.
 */
package jetbrains.youtrack.maintenance.restdoc

object OnlineUsersPrimaryFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
