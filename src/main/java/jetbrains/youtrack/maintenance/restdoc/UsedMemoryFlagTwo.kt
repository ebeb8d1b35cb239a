package jetbrains.youtrack.maintenance.restdoc

internal object UsedMemoryFlagTwo : () -> Boolean {
   /**
    * Constant true, the same as UsedMemoryFlagOne.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
