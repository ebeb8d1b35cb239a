package jetbrains.youtrack.maintenance.restdoc

internal object AvailableMemoryFlagTwo : () -> Boolean {
   /**
    * Constant true, the same as AvailableMemoryFlagOne.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
