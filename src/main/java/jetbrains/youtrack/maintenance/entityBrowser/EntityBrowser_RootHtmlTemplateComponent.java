/*
 * Builds the root page of the entity browser. It sets the page title from the application name,
 * lets in only users holding the admin-read permission, and renders a single EntityTypes child
 * component. renderTemplate and doBuildComponentTree both look for an earlier child stored under
 * "EntityTypes" and reuse it with fresh, empty parameters, or create a new one if none exists. The
 * child is then registered on the current component and built or rendered. When an action
 * controller is present, initTemplateParameters starts from a new empty map.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.Map;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.security.Permission;

import webr.framework.controller.CentralManager;
import webr.framework.textBuilder.TBuilderContext;

public class EntityBrowser_RootHtmlTemplateComponent extends TemplateComponent {
  public EntityBrowser_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public EntityBrowser_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public EntityBrowser_RootHtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public EntityBrowser_RootHtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  public EntityBrowser_RootHtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "EntityBrowser", templateParameters);
  }

  public EntityBrowser_RootHtmlTemplateComponent() {
    super(null, null, "EntityBrowser");
  }

  @Override
  public void fillLayoutParameters(Map<String, Object> templateParameters, TBuilderContext builderContext) {
    // The title is a fixed prefix plus the application name. For example, an application named "X"
    // gives "Entity Browser | X".
    MapSequence.fromMap(templateParameters).put("title", "Entity Browser | " + (((CentralManager) ServiceLocator.getBean("centralManager")).getApplicationName()));
  }

  @Override
  public boolean doHasAccess(TBuilderContext builderContext) {
    // Page access needs only ADMIN_READ_APP. The per-entity Delete links rendered further down
    // additionally need ADMIN_UPDATE_APP.
    return ((UserImpl) DnqUtils.getPersistentClassInstance(((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get(), "User")).hasPermission(Permission.ADMIN_READ_APP, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get());
  }

  @Override
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    builderContext.appendIndent();
    // A new empty map is created on every render, so the child never receives parameters from this
    // component.
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    TemplateComponent childTemplateComponent = null;
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    if (currentTemplateComponent != null) {
      String childTemplateName = "EntityTypes";
      // Reusing the existing child keeps the same instance, and with it any state it holds, across
      // re-renders.
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent == null) {
        childTemplateComponent = new EntityTypes_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      } else {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
    } else {
      // Without a current component, the child is created with no controller, parent or name.
      childTemplateComponent = new EntityTypes_HtmlTemplateComponent(null, null, null, childTemplateParameters);
    }
    childTemplateComponent.setRefName("EntityTypes");
    TemplateComponent parentTemplateComponent = builderContext.getCurrentTemplateComponent();
    if (parentTemplateComponent != null) {
      // Registration happens only when a current component exists. A child created here carries
      // the template name "EntityTypes", which is the same key looked up above.
      parentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    }
    TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
    builderContext.appendNewLine();
  }

  @Override
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    TemplateComponent childTemplateComponent = null;
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    if (currentTemplateComponent != null) {
      String childTemplateName = "EntityTypes";
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      // The branches are in the reverse order from renderTemplate, but the outcome is the same:
      // reuse the old child with new empty parameters, or create one.
      if (childTemplateComponent != null) {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      } else {
        childTemplateComponent = new EntityTypes_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      }
      // Unlike renderTemplate, registration sits inside the branch that already knows the current
      // component is non-null.
      currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    } else {
      // When there is no current component, the child is built through the single-map constructor
      // rather than the four-argument one used in renderTemplate.
      childTemplateComponent = new EntityTypes_HtmlTemplateComponent(childTemplateParameters);
    }
    // Builds only the component tree for the child; rendering it is left to buildTemplateComponent
    // in renderTemplate.
    TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
  }

  @Override
  protected Map<String, Object> initTemplateParameters() {
    // With an action controller set, the parameters start as a new empty map; otherwise the
    // superclass supplies them.
    if (templateActionController != null) {
      return TemplateComponent.newParamsMap();
    } else {
      return super.initTemplateParameters();
    }
  }
}
