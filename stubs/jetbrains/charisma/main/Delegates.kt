// Stand-in for the host's REST delegate of a stored number that may be missing.
package jetbrains.charisma.main

import jetbrains.gap.resource.metadata.StoredDelegate

fun long_nullable() = StoredDelegate { (it as Number?)?.toLong() }
