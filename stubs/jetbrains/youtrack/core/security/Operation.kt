// Stand-in for the host's operations on an entity that security checks.
package jetbrains.youtrack.core.security

enum class Operation { DELETE }
