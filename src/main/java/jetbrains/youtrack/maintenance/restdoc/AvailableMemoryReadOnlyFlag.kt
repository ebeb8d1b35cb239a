package jetbrains.youtrack.maintenance.restdoc

internal object AvailableMemoryReadOnlyFlag : () -> Boolean {
   /**
    * Constant true, the same as AvailableMemoryPrimaryFlag.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
