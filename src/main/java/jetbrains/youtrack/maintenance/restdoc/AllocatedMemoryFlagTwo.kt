package jetbrains.youtrack.maintenance.restdoc

internal object AllocatedMemoryFlagTwo : () -> Boolean {
   /**
    * Constant true, the same as AllocatedMemoryFlagOne.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
