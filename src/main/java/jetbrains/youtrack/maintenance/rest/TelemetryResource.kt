/*
 * Serves GET admin/telemetry as JSON, building a fresh Telemetry for each request.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.youtrack.api.rest.RestPublic

@Path("admin/telemetry")
@Produces(MediaType.APPLICATION_JSON)
@RestPublic
class TelemetryResource : EntityGetter<Telemetry> {
    /**
     * The result of invalidate is discarded; it runs before Telemetry is constructed so disk-space
     * figures are recomputed.
     */
    override fun doGet() = diskSpaceManagement.invalidate().let { Telemetry() }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    override fun getEntity(): Entity = super.getEntity()
}
