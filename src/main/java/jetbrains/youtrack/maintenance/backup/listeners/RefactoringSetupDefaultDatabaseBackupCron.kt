package jetbrains.youtrack.maintenance.backup.listeners

import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.refactoring.Refactoring

/**
 * Runs once: a backup config without a cron expression gets the default one (the same as
 * XdDatabaseBackupConfig.initSingleton), and an expression with "*" in the seconds field, which
 * fires every second, fires at second 0 instead.
 */
class RefactoringSetupDefaultDatabaseBackupCron : Refactoring() {

    override fun execute() {
        val config = XdDatabaseBackupConfig.get()
        val cronExpression = if (config.cronExpression.isBlank()) {
            "0 0 9 * * ?"
        } else {
            config.adjustCronExpression(config.cronExpression)!!
        }
        if (cronExpression != config.cronExpression) {
            config.cronExpression = cronExpression
        }
    }
}
