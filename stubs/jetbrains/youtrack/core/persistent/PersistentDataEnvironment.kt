// Stand-in for the host's handle on the storage environment under the entity store.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.env.Environment

val persistentDataEnvironment: Environment get() = persistentEntityStore.environment
