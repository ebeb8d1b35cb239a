// Stand-in for the host's markers of entities left out of its generated script and model APIs.
package jetbrains.youtrack.core.annotations

@Target(AnnotationTarget.CLASS)
annotation class ApiJsIgnore

@Target(AnnotationTarget.CLASS)
annotation class ApiMpsIgnore
