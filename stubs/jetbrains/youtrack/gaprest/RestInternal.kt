// Stand-in for the host's marker of REST fields meant for its own clients; the stand-in writes them all.
package jetbrains.youtrack.gaprest

@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
annotation class RestInternal
