// Stand-in for the host's update check contract and its outcome.
package jetbrains.youtrack.api.misc

interface UpdateChecker {
    var recentResult: UpdateCheckResult

    fun isUpdateCheckRequired(): Boolean

    fun checkForUpdate()
}

class UpdateCheckResult private constructor(
    val status: Status,
    val message: String? = null,
    val date: String? = null,
    val url: String? = null,
    val error: Throwable? = null
) {
    enum class Status { NOT_AVAILABLE, NOTHING_FOUND, AVAILABLE, FAILED }

    override fun toString() = "$status" + listOfNotNull(message, date, url, error?.toString()).joinToString(", ", " (", ")").takeIf { it != " ()" }.orEmpty()

    companion object {
        fun notAvailable() = UpdateCheckResult(Status.NOT_AVAILABLE)

        fun nothingFoundToUpdate() = UpdateCheckResult(Status.NOTHING_FOUND)

        fun available(message: String?, date: String?, url: String?) = UpdateCheckResult(Status.AVAILABLE, message, date, url)

        fun fail(error: Throwable) = UpdateCheckResult(Status.FAILED, error = error)
    }
}
