// Stand-in for the host's REST entity that is not backed by a stored entity.
package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.metadata.DelegateProvider

abstract class SingletonEntity : DelegateProvider<SingletonEntity>()
