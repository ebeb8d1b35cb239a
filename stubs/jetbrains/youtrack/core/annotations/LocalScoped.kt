// Stand-in for the host's local-scope marker; the stand-in host has one scope, so it marks only.
package jetbrains.youtrack.core.annotations

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class LocalScoped
