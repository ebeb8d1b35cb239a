// Stand-in for the host's notifications: a case says what a notification is about, its data is a
// set of typed properties, and the service delivers it as one log line per notification (the
// recipient, the case and the message: the case's title with the messages of the errors it carries).
package jetbrains.youtrack.api.notifications

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import mu.KotlinLogging
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

class NotificationDataProperty<T>(val name: String)

class NotificationData {
    val values = LinkedHashMap<NotificationDataProperty<*>, Any?>()

    fun <T> set(property: NotificationDataProperty<T>, value: T) {
        values[property] = value
    }
}

interface NotificationCase {
    val id: String
    val titleKey: String
}

interface NotificationGroup

enum class YouTrackNotificationHeader { BACKUP_STATUS }

interface WithIntegration {
    fun findIntegration(): XdEntity
}

abstract class AbstractNotificationCase(override val id: String, override val titleKey: String, val descriptionKey: String) :
    NotificationCase {
    abstract fun getParent(): NotificationGroup?

    abstract val customizable: Boolean

    abstract fun getHeader(): YouTrackNotificationHeader

    abstract fun extendWithTestData(data: NotificationData, recipient: XdUser)

    abstract fun getAvailableVariables(): Set<NotificationDataProperty<*>>

    abstract fun isEnabled(project: XdProject): Boolean
}

val exceptionNotificationProperty = NotificationDataProperty<Throwable>("exception")
val recipientNotificationProperty = NotificationDataProperty<Entity>("recipient")

@Configuration
open class NotificationDataProperties {
    @Bean
    open fun exceptionNotificationProperty() = exceptionNotificationProperty

    @Bean
    open fun recipientNotificationProperty() = recipientNotificationProperty

    @Bean
    open fun integrationConfigurationNotificationProperty() = NotificationDataProperty<Entity>("integrationConfiguration")
}

class NotificationService {
    private val logger = KotlinLogging.logger {}

    fun notifyCase(case: NotificationCase, recipient: XdUser, fill: NotificationData.() -> Unit) {
        val data = NotificationData().apply(fill)
        val errors = data.values.values.filterIsInstance<Throwable>().map { it.message }
        val message = (listOf(localizer.localizedMsg(case.titleKey)) + errors).joinToString(": ")
        logger.info { "Notification to ${recipient.login}, case ${case.id}: $message" }
    }
}

val notificationService = NotificationService()
