/*
 * Builds the page for the SearchDebug root template by wrapping the SearchDebug template component
 * inside the SmartAdmin layout. createAction hands out an Action with no id parameter and the
 * transactional flag set. The Action's createTemplateComponent then links the layout and the
 * template component both ways, fills the template parameters while the component is pushed on the
 * builder context, and returns the layout as the root to render, or null when access is denied.
 */
package jetbrains.youtrack.maintenance.searchDebug;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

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

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;

public class SearchDebug_RootHtmlTemplateController extends RootTemplateController {

  public SearchDebug_RootHtmlTemplateController() {
    super("SearchDebug");
  }

  public ActionController createAction(String idParameterValue, String windowId) {
    IdParameter idParameter = null;
    return new Action(windowId, this, idParameter, true);
  }

  private static class Action extends TemplateActionController {
    public Action(String windowId, ActionFactory actionFactory, IdParameter idParameter, boolean transactional) {
      super("SearchDebug", windowId, actionFactory, transactional);

      setIdParameter(idParameter);
    }

    public TemplateComponent createTemplateComponent(TBuilderContext builderContext) {
      String rootTemplateName = "SearchDebug";
      // Upper-cases only the first character, so a name like "searchDebug" becomes "SearchDebug";
      // the literal here already starts with a capital and passes through unchanged.
      rootTemplateName = StringUtils.substring(rootTemplateName, 0, 1).toUpperCase() + StringUtils.substring(rootTemplateName, 1);
      builderContext.setCurrentTemplateName(rootTemplateName);
      Map<String, Object> templateParameters = MapSequence.fromMap(new HashMap<String, Object>());

      // The layout keeps this same map instance, so parameters filled in later by the template
      // component land in the map the layout was built with.
      LayoutComponent layoutComponent = new SmartAdmin_LayoutComponent(this, templateParameters);
      layoutComponent.setRefName(layoutComponent.getTemplateName());
      builderContext.setCurrentLayoutName("SmartAdmin");
      TemplateComponent templateComponent = new SearchDebug_RootHtmlTemplateComponent(this, layoutComponent, rootTemplateName, null);
      // The layout must know its nested component before rendering, since the layout, not the
      // template component, is what this method returns.
      layoutComponent.setNestedTemplateComponent(templateComponent);
      templateComponent.setRefName(rootTemplateName);

      // The component is on the builder context's stack while parameters are filled and access is
      // checked, and popped only on the success path.
      builderContext.pushCurrentTemplateComponent(templateComponent);
      templateComponent.fillTemplateParameters(templateParameters, builderContext);
      if (!(templateComponent.hasAccess(builderContext))) {
        // remember the requested URL so the user can be sent back after logging in
        ((SecurityNavigator) ServiceLocator.getBean("securityNavigator")).saveRequestedUrl(BaseApplication.getRequest().getRequestURL().append("?").append(BaseApplication.getRequest().getQueryString()).toString());
        return null;
      }
      builderContext.popCurrentTemplateComponent();
      return layoutComponent;
    }
  }

}
