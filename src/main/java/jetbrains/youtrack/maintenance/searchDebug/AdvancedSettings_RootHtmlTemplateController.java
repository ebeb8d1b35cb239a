/*
 * Serves the AdvancedSettings admin page. createAction returns an Action whose
 * createTemplateComponent nests the settings component inside the SmartAdmin layout and checks
 * access. On success it returns the layout to render. On failure it saves the requested URL
 * through the "securityNavigator" bean and returns null, so no page is built.
 */
package jetbrains.youtrack.maintenance.searchDebug;

import java.util.HashMap;
import java.util.Map;

import jetbrains.charisma.smartadmin.common.SmartAdmin_LayoutComponent;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.webr.runtime.templateComponent.ActionController;
import jetbrains.mps.webr.runtime.templateComponent.ActionFactory;
import jetbrains.mps.webr.runtime.templateComponent.IdParameter;
import jetbrains.mps.webr.runtime.templateComponent.LayoutComponent;
import jetbrains.mps.webr.runtime.templateComponent.RootTemplateController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.userManagement.runtime.SecurityNavigator;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import org.apache.commons.lang.StringUtils;

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;

public class AdvancedSettings_RootHtmlTemplateController extends RootTemplateController {
  public AdvancedSettings_RootHtmlTemplateController() {
    super("AdvancedSettings");
  }

  /**
   * The id parameter value is ignored: the action always gets a null IdParameter and runs
   * transactionally.
   */
  public ActionController createAction(String idParameterValue, String windowId) {
    IdParameter idParameter = null;
    return new AdvancedSettings_RootHtmlTemplateController.Action(windowId, this, idParameter, true);
  }

  private static class Action extends TemplateActionController  {
    public Action(String windowId, ActionFactory actionFactory, IdParameter idParameter, boolean transactional) {
      super("AdvancedSettings", windowId, actionFactory, transactional);
      setIdParameter(idParameter);
    }

    public TemplateComponent createTemplateComponent(TBuilderContext builderContext) {
      String rootTemplateName = "AdvancedSettings";
      // Upper-cases the first character; "AdvancedSettings" already starts with a capital, so the
      // name stays "AdvancedSettings".
      rootTemplateName = StringUtils.substring(rootTemplateName, 0, 1).toUpperCase() + StringUtils.substring(rootTemplateName, 1);
      builderContext.setCurrentTemplateName(rootTemplateName);
      // This one map is handed to the layout and then filled by the component at
      // fillTemplateParameters, so both see the same parameters.
      Map<String, Object> templateParameters = MapSequence.<String, Object>fromMap(new HashMap<String, Object>());
      LayoutComponent layoutComponent = new SmartAdmin_LayoutComponent(this, templateParameters);
      layoutComponent.setRefName(layoutComponent.getTemplateName());
      builderContext.setCurrentLayoutName("SmartAdmin");
      TemplateComponent templateComponent = new AdvancedSettings_RootHtmlTemplateComponent(this, layoutComponent, rootTemplateName, null);
      layoutComponent.setNestedTemplateComponent(templateComponent);
      templateComponent.setRefName(rootTemplateName);
      // The component is pushed as current before fillTemplateParameters and hasAccess, so both
      // run with it as the builder's current template component.
      builderContext.pushCurrentTemplateComponent(templateComponent);
      templateComponent.fillTemplateParameters(templateParameters, builderContext);
      if (!(templateComponent.hasAccess(builderContext))) {
        // Remember the requested URL, with its query string if there is one
        StringBuffer requestedUrl = BaseApplication.getRequest().getRequestURL();
        String queryString = BaseApplication.getRequest().getQueryString();
        // The query string is kept when present, so /admin?tab=2 is saved whole rather than as
        // /admin.
        if (queryString != null) {
          requestedUrl.append("?").append(queryString);
        }
        ((SecurityNavigator) ServiceLocator.getBean("securityNavigator")).saveRequestedUrl(requestedUrl.toString());
        return null;
      }
      builderContext.popCurrentTemplateComponent();
      return layoutComponent;
    }
  }
}
