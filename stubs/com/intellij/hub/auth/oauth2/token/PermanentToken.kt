// Stand-in for the sign-in service's permanent tokens: an Authorization header that carries a
// bearer token rather than a user's password.
package com.intellij.hub.auth.oauth2.token

object PermanentToken {
    @JvmStatic
    fun isPermanentTokenHeader(header: String?): Boolean = header != null && header.startsWith("Bearer ", ignoreCase = true)
}
