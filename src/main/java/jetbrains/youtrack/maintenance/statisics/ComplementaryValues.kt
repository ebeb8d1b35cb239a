package jetbrains.youtrack.maintenance.statisics

/**
 * A count and the rest of its total under two names, e.g. ("a", "b", 3, 10) gives {a=3, b=7}.
 */
fun complementaryValues(name: String, oppositeName: String, count: Int, totalCount: Int): Map<String, Int> =
        mapOf(name to count, oppositeName to totalCount - count)
