/*
 * Streams a backup archive for download from admin/backups/{file}, authenticating through the
 * signed sign query parameter. The signature is parsed into a user, who is installed as a
 * temporary server principal for the rest of the request; the finally block always unsets it. When
 * the database has a cipher key, tar.gz archives go through AsyncEncryptedBackup. All other files
 * are copied byte for byte with an explicit Content-Length.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.get
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.filters.CustomAuth
import jetbrains.youtrack.gaprest.filters.CustomAuthResource
import jetbrains.youtrack.gaprest.filters.StreamingRequest
import jetbrains.youtrack.maintenance.backup.AsyncEncryptedBackup
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.security.MalformedSignatureException
import jetbrains.youtrack.security.entitySigningService
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.apache.commons.io.IOUtils
import java.io.FileInputStream
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Context
import javax.ws.rs.container.ContainerRequestContext

@RestInternal
@Path("admin/backups")
class BackupFileResource : Resource<Entity>, CustomAuthResource {
  /**
   * CustomAuth hook that resolves the request user from the same sign parameter that getBackup
   * parses.
   */
  override fun resolveUser(req: ContainerRequestContext): XdUser {
    return entitySigningService.parseSign(req.uriInfo.get("sign") ?: "", XdDatabaseBackupConfig).user
  }

  @GET
  @CustomAuth
  @Path("{file}")
  @StreamingRequest
  fun getBackup(@Context response: HttpServletResponse, @PathParam("file") file: String?, @QueryParam("sign") sign: String?) {
    if (sign == null) {
      throw BadRequestException("Sign parameter is required")
    }

    if (file == null) {
      throw BadRequestException("File parameter is required")
    }

    try {
      // A malformed signature is caught below and answered with 403, using the same message as a
      // missing permission.
      val user = entitySigningService.parseSign(sign, XdDatabaseBackupConfig).user
      try {
        // Set before assertAccess so that the permission check and the file lookup run as the
        // signed user.
        principalManager.setTemporaryServerPrincipal(user)

        assertAccess(file)

        // Separators have already been rejected, so the lookup uses a plain file name inside the
        // backup folder.
        val backupFile = backupFolder.getBackupFile(file) ?: throw NotFoundException("No file by the name $file")

        response.setHeader("Content-Disposition", "attachment; filename=$file")
        val env = persistentEntityStore.environment
        // Archives of an encrypted database are streamed through the encrypting writer
        env.cipherKey?.let {
          if (backupFile.name.endsWith("tar.gz")) {
            ServiceLocator.getBean<AsyncEncryptedBackup>().writeBackup(
              BaseApplication.getNotNullRequest(), response, it, env.cipherBasicIV, backupFile)
            return
          }
        }

        response.setHeader("Content-Length", backupFile.length().toString())
        // copyLarge handles archives larger than 2 GB.
        FileInputStream(backupFile).use { IOUtils.copyLarge(it, response.outputStream) }
      } finally {
        principalManager.unsetTemporaryServerPrincipal()
      }
    } catch (e: MalformedSignatureException) {
      throw ForbiddenException("You have no access to the requested resource")
    }

  }

  /**
   * A missing ADMIN_READ_APP permission gives 403. Any '/' or '\\' in the name gives 404, as for a
   * missing file; for example, "../x.tar.gz" is refused before the folder is searched.
   */
  private fun assertAccess(file: String) {
    if (!security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)) {
      throw ForbiddenException("You have no access to the requested resource")
    }

    if (file.indexOf('/') >= 0 || file.indexOf('\\') >= 0) {
      throw NotFoundException("No file by the name $file")
    }
  }
}
