package jetbrains.youtrack.maintenance.restdoc

internal object UsedMemoryReadOnlyFlag : () -> Boolean {
   /**
    * Constant true, the same as UsedMemoryPrimaryFlag.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
