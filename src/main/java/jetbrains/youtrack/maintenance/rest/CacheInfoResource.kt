/*
 * Serves Xodus cache information at admin/xodusCache through the inherited resource, which is
 * backed by gapStoreProvider.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.Path

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.resource.XodusCacheInfoResource

@Path("admin/xodusCache")
class CacheInfoResource : XodusCacheInfoResource(gapStoreProvider) {
    /**
     * Rejects callers whose logged-in user lacks ADMIN_READ_APP.
     */
    override fun assertAccess() {
        assertAccess(hasPermission(loggedInUser, Permission.ADMIN_READ_APP))
    }
}
