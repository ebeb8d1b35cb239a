/*
 * Builds the entity browser page by placing the entity browser root template inside the SmartAdmin
 * layout and returning the layout as the component to render. While its parameters are filled and
 * its access is checked, the root component is pushed onto the builder context, and it is popped
 * only when access is granted. When access is denied, the requested URL is stored through the
 * security navigator bean and no component is returned.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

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

public class EntityBrowser_RootHtmlTemplateController extends RootTemplateController {

  public EntityBrowser_RootHtmlTemplateController() {
    super("EntityBrowser");
  }

  @Override
  public ActionController createAction(String idParameterValue, String windowId) {
    // The id parameter value from the request is ignored: every action gets a null id parameter
    // and is created as transactional (the final true argument).
    IdParameter idParameter = null;
    return new EntityBrowser_RootHtmlTemplateController.Action(windowId, this, idParameter, true);
  }

  private static class Action extends TemplateActionController {
    public Action(String windowId, ActionFactory factory, IdParameter idParameter, boolean transactional) {
      super("EntityBrowser", windowId, factory, transactional);
      setIdParameter(idParameter);
    }

    @Override
    public TemplateComponent createTemplateComponent(TBuilderContext builderContext) {
      String templateComponentName = "EntityBrowser";
      // Upper-cases the first character and keeps the rest, so "EntityBrowser" stays "EntityBrowser".
      // That value is used as the current template name and as the root component's ref name.
      templateComponentName = StringUtils.substring(templateComponentName, 0, 1).toUpperCase() + StringUtils.substring(templateComponentName, 1);
      builderContext.setCurrentTemplateName(templateComponentName);

      // This one map is handed to the layout component's constructor and is then filled by the
      // root component in fillTemplateParameters below.
      Map<String, Object> layoutParameters = MapSequence.fromMap(new HashMap<String, Object>());

      LayoutComponent layoutComponent = new SmartAdmin_LayoutComponent(this, layoutParameters);
      layoutComponent.setRefName(layoutComponent.getTemplateName());
      builderContext.setCurrentLayoutName("SmartAdmin");
      TemplateComponent rootTemplateComponent = new EntityBrowser_RootHtmlTemplateComponent(this, layoutComponent, templateComponentName, null);
      layoutComponent.setNestedTemplateComponent(rootTemplateComponent);
      rootTemplateComponent.setRefName(templateComponentName);
      // The root component is made current before fillTemplateParameters and hasAccess run, and it
      // is popped again only on the success branch.
      builderContext.pushCurrentTemplateComponent(rootTemplateComponent);
      rootTemplateComponent.fillTemplateParameters(layoutParameters, builderContext);
      if (rootTemplateComponent.hasAccess(builderContext)) {
        builderContext.popCurrentTemplateComponent();
        return layoutComponent;
      } else {
        ((SecurityNavigator)ServiceLocator.getBean("securityNavigator")).saveRequestedUrl(BaseApplication.getRequest().getRequestURL().append("?").append(BaseApplication.getRequest().getQueryString()).toString());
        return null;
      }
    }
  }
}
