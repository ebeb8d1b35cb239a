package jetbrains.youtrack.maintenance.restdoc

internal object UptimeReadOnlyFlag : () -> Boolean {
   /**
    * Constant true, the same as UptimePrimaryFlag.
    */
   override operator fun invoke(): Boolean {
      return true
   }
}
