package jetbrains.youtrack.maintenance.restdoc

internal object AvailableProcessorsReadOnlyFlag : () -> Boolean {
   /**
    * Constant true, the same as AvailableProcessorsPrimaryFlag.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
