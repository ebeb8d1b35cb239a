package jetbrains.youtrack.maintenance.scheduling

import java.util.Random

/**
 * Once a day at a random minute of a random hour, so installations do not all report at once.
 */
fun defaultServerStatisticsCron(): String = "0 ${Random().nextInt(60)} ${Random().nextInt(24)} * * ?"

fun defaultUserStatisticsCron(): String = "0 ${Random().nextInt(60)} ${Random().nextInt(24)} * * ?"

fun serverStatisticsFailureMessage(): String = "Failed to send server statistics"

fun userStatisticsFailureMessage(): String = "Failed to send user statistics"
