package jetbrains.youtrack.maintenance.restdoc

internal object UptimeFlagTwo : () -> Boolean {
   /**
    * Constant true, the same as UptimeFlagOne.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
