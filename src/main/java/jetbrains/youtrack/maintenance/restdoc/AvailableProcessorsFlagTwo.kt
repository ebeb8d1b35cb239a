package jetbrains.youtrack.maintenance.restdoc

internal object AvailableProcessorsFlagTwo : () -> Boolean {
   /**
    * Constant true, the same as AvailableProcessorsFlagOne.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
