// Stand-in for the host's marker of the public REST API.
package jetbrains.youtrack.api.rest

@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class RestPublic
