/*
 * A no-argument internal function object whose result is always true.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object UsedMemoryPrimaryFlag : () -> Boolean {
   override operator fun invoke(): Boolean {
      return true
   }
}
