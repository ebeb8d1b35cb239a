// Stand-in for the host's marker of a resource served beside the REST API rather than under it.
package jetbrains.youtrack.gaprest.util

interface AdditionalResource
