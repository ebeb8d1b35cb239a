// Stand-in for the host's check of cron expressions (quartz syntax): an invalid one is refused.
package jetbrains.charisma.maintenance

import jetbrains.youtrack.core.LogicException
import org.quartz.CronExpression
import java.text.ParseException

class CronValidator {
    fun assertValidCronExpression(expression: String) {
        try {
            CronExpression.validateExpression(expression)
        } catch (e: ParseException) {
            throw LogicException("Invalid cron expression \"$expression\": ${e.message}")
        }
    }
}

val cronValidator = CronValidator()
