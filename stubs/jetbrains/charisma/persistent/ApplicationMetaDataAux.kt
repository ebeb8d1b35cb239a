// Stand-in for the host's cache of licence expiration messages shown to users.
package jetbrains.charisma.persistent

import java.util.concurrent.CopyOnWriteArrayList

class ApplicationMetaDataAux {
    private val expirationMessages = CopyOnWriteArrayList<String>()

    fun clearExpirationMessages() = expirationMessages.clear()
}

val applicationMetaDataAux = ApplicationMetaDataAux()
