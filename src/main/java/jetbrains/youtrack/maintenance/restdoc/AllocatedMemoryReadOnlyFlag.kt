package jetbrains.youtrack.maintenance.restdoc

internal object AllocatedMemoryReadOnlyFlag : () -> Boolean {
   /**
    * Constant true, the same as AllocatedMemoryPrimaryFlag.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
