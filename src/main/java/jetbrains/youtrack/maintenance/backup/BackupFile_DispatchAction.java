/*
 * Serves a backup file for download by name. The factory creates an Action that carries the
 * "fileName" id parameter. Inside a transaction, doEnterAction applies its checks in order: an
 * empty name gives not found, a slash or backslash gives forbidden, a missing ADMIN_UPDATE_APP
 * permission gives forbidden, and an unknown file gives not found. Otherwise it returns a response
 * action that sets headers and sends the file, either through the asynchronous encrypting writer
 * or as a raw copy.
 */
package jetbrains.youtrack.maintenance.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.charisma.persistent.DatabaseBackupFolder;
import jetbrains.exodus.entitystore.PersistentEntityStore;
import jetbrains.exodus.env.Environment;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internationalization.runtime.Localizer;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;
import jetbrains.mps.webr.runtime.templateComponent.IdParameter;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.txn._Txn;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.security.Permission;

import org.apache.commons.io.IOUtils;

import webr.framework.controller.BaseApplication;
import webr.framework.runtime.response.ResponseAction;

public class BackupFile_DispatchAction extends ActionFactory {
  public BackupFile_DispatchAction() {
    super("BackupFile");
  }

  public ActionController createAction(String idParameter, String windowId) {
    return new BackupFile_DispatchAction.Action(windowId, this, idParameter);
  }

  private static class Action extends ActionController {
    public Action(String windowId, ActionFactory actionFactory, final String idParameter) {
      super("dispatchAction", windowId, actionFactory);
      // The id parameter is bound under "fileName", the same key that doEnterAction reads back
      // from getActionParameters on every check.
      setIdParameter(new IdParameter("fileName", idParameter));
    }

    protected String[] getActionParameterNames() {
      return new String[]{"fileName"};
    }

    protected ResponseAction doEnterAction() {
      // All checks run inside _Txn.eval, which reads the current user and the permission from the
      // store. The result is either an error response or a ResponseAction whose doAction writes
      // the file.
      return (ResponseAction) _Txn.eval(new _FunctionTypes._return_P0_E0<ResponseAction>() {
        public ResponseAction invoke() {
          // The raw parameter is converted through the type convert manager first; both null and
          // "" count as empty and give not found before any other check.
          if (BackupFile_DispatchAction.Action.isEmpty((String) ((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).fromString((String) getActionParameters().get("fileName"), String.class.getName()))) {
            return ResponseFactory.getInstance().getNotFoundResponse(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BackupFile_DispatchAction.Backup_file_name_is_empty", new Object[0]));
          }
          // Any '/' or '\\' in the name is forbidden, so a name such as "sub/x.tar.gz" is refused
          // before the backup folder is consulted.
          if (((String) ((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).fromString((String) getActionParameters().get("fileName"), String.class.getName())).indexOf('/') >= 0 || ((String) ((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).fromString((String) getActionParameters().get("fileName"), String.class.getName())).indexOf('\\') >= 0) {
            return ResponseFactory.getInstance().getForbiddenResponse(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BackupFile_DispatchAction.Slashes_and_backslashes_are_not_allowed_in_fileName", new Object[0]));
          }

          // The file is looked up before the permission check, but a null result is only reported
          // after it. A user without permission therefore gets forbidden whether or not the backup
          // exists.
          final File file = ((DatabaseBackupFolder) ServiceLocator.getBean("backupFolder")).getBackupFile((String) ((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).fromString((String) getActionParameters().get("fileName"), String.class.getName()));
          // Only a current user holding ADMIN_UPDATE_APP may download; everyone else gets the
          // localized forbidden message.
          if (!((UserImpl) DnqUtils.getPersistentClassInstance(((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get(), "User")).hasPermission(Permission.ADMIN_UPDATE_APP, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get())) {
            return ResponseFactory.getInstance().getForbiddenResponse(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BackupFile_DispatchAction.You_have_no_access_to_backups", new Object[0]));
          }
          if (file == null) {
            return ResponseFactory.getInstance().getNotFoundResponse(((Localizer) ServiceLocator.getBean("localizer")).localizedMsg("BackupFile_DispatchAction.There_is_no_backup_named_{0}", new Object[]{(String) ((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).fromString((String) getActionParameters().get("fileName"), String.class.getName())}));
          } else {
            return new ResponseAction() {
              public void doAction(final HttpServletResponse response) throws IOException {
                // The attachment filename is the requested name exactly as converted, not the
                // resolved file's name.
                response.setHeader("Content-Disposition", "attachment; filename=" + (String) ((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).fromString((String) getActionParameters().get("fileName"), String.class.getName()));
                final ServletContext servletContext = BaseApplication.getServletContext();
                // The MIME type is looked up by the file's absolute path; when the servlet context
                // knows none (null or empty), no Content-Type header is set.
                final String mimeType = servletContext.getMimeType(file.getAbsolutePath());
                if (mimeType != null && mimeType.length() > 0) {
                  response.setContentType(mimeType);
                }
                // The cipher key and basic IV come from the store's environment. A null key sends
                // even a tar.gz file down the plain copy branch, as does any other suffix with a
                // key present.
                final Environment env = ((PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore")).getEnvironment();
                final byte[] encryptionKey = env.getCipherKey();
                // encrypted stores serve archived backups through the encrypting writer
                if (encryptionKey != null && file.getName().endsWith("tar.gz")) {
                  ((AsyncEncryptedBackup) ServiceLocator.getBean("asyncEncryptedBackup")).writeBackup(
                    BaseApplication.getRequest(), response, encryptionKey, env.getCipherBasicIV(), file);
                } else {
                  // Only the plain branch advertises Content-Length, taken from the file size: a
                  // 1048576-byte file sends "1048576".
                  response.setHeader("Content-Length", String.valueOf(file.length()));
                  // try-with-resources closes the file stream after copyLarge, including when
                  // copying throws; the response output stream is not closed here.
                  try (FileInputStream input = new FileInputStream(file)) {
                    IOUtils.copyLarge(input, response.getOutputStream());
                  }
                }
              }
            };
          }
        }
      });
    }

    /**
     * null and "" are empty; a whitespace-only name such as " " is not, and passes on to the later
     * checks.
     */
    public static boolean isEmpty(String param) {
      return param == null || param.length() == 0;
    }
  }
}
