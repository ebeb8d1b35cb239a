// Stand-in for the host's bean conditions: a bean marked @ConditionalOnCloud is made only in a hosted
// installation (setting jetbrains.youtrack.hosted=true), one marked @ConditionalOnServer only otherwise.
package jetbrains.youtrack.config

import jetbrains.charisma.main.config.ConfigurationUtil
import org.springframework.context.annotation.Condition
import org.springframework.context.annotation.ConditionContext
import org.springframework.context.annotation.Conditional
import org.springframework.core.type.AnnotatedTypeMetadata

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Conditional(OnCloud::class)
annotation class ConditionalOnCloud

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Conditional(OnServer::class)
annotation class ConditionalOnServer

class OnCloud : Condition {
    override fun matches(context: ConditionContext, metadata: AnnotatedTypeMetadata) = ConfigurationUtil.isYoutrackHosted()
}

class OnServer : Condition {
    override fun matches(context: ConditionContext, metadata: AnnotatedTypeMetadata) = !ConfigurationUtil.isYoutrackHosted()
}
