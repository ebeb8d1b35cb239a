/*
 * Renders an admin panel that shows whether garbage collection is on for two storage environments
 * and offers a button to flip each one. The first is the environment of the
 * "persistentEntityStore" bean and the second is the "textIndexDataEnvironment" bean.
 * initEventHandlers binds a click on each of the four button widgets to a setGcEnabled call on the
 * matching environment config, then queues a refresh of this component. The refresh makes
 * renderTemplate run again, and it reads the flag afresh to pick which label and button to emit.
 * doHasAccess gates the page on the current user's ADMIN_UPDATE_APP permission. The GC flags are
 * never cached here; every handler and every render looks the beans up through ServiceLocator.
 */
package jetbrains.youtrack.maintenance.searchDebug;

import java.util.Map;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.exodus.entitystore.PersistentEntityStore;
import jetbrains.exodus.env.Environment;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.security.Permission;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

/**
 * Each instance is one rendering of the "AdvancedSettings" template, either as the root of a page
 * request or nested under a parent component.
 */
public class AdvancedSettings_RootHtmlTemplateComponent extends TemplateComponent  {

  /**
   * The constructors differ only in which of action controller and parent component is null; the
   * map-less forms omit template parameters.
   */
  public AdvancedSettings_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public AdvancedSettings_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public AdvancedSettings_RootHtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public AdvancedSettings_RootHtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * Standalone forms with no controller or parent fix the template name to "AdvancedSettings".
   */
  public AdvancedSettings_RootHtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "AdvancedSettings", templateParameters);
  }

  public AdvancedSettings_RootHtmlTemplateComponent() {
    super(null, null, "AdvancedSettings");
  }

  protected void initEventHandlers() {
    {
      // The widget names must match the ref paths emitted in renderTemplate. Only one button of
      // each on/off pair is rendered at a time, so at most one handler of the pair can fire from a
      // given page.
      final String widgetEventName = this.getWidget("turnOff").getEventName("click");
      this.addEventHandler(new TemplateEventHandler(widgetEventName, new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          ((PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore")).getEnvironment().getEnvironmentConfig().setGcEnabled(false);
          // Refreshing re-renders the element whose id renderTemplate registered, so the label and
          // button switch to the new state. For example, with database gc on, clicking Turn off
          // sets the flag to false, and the next render takes the else branch, showing "Database
          // gc is off" and a Turn on button.
          Widget.addCommandResponseSafe(AdvancedSettings_RootHtmlTemplateComponent.this, HtmlTemplate.refresh(AdvancedSettings_RootHtmlTemplateComponent.this));
        }
      }));
    }
    {
      final String widgetEventName = this.getWidget("turnOn").getEventName("click");
      this.addEventHandler(new TemplateEventHandler(widgetEventName, new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          ((PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore")).getEnvironment().getEnvironmentConfig().setGcEnabled(true);
          Widget.addCommandResponseSafe(AdvancedSettings_RootHtmlTemplateComponent.this, HtmlTemplate.refresh(AdvancedSettings_RootHtmlTemplateComponent.this));
        }
      }));
    }
    {
      // The tiTurnOff and tiTurnOn handlers change the text index environment, a separate bean
      // from the entity store's environment, so the two flags toggle independently.
      final String widgetEventName = this.getWidget("tiTurnOff").getEventName("click");
      this.addEventHandler(new TemplateEventHandler(widgetEventName, new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          ((Environment) ServiceLocator.getBean("textIndexDataEnvironment")).getEnvironmentConfig().setGcEnabled(false);
          Widget.addCommandResponseSafe(AdvancedSettings_RootHtmlTemplateComponent.this, HtmlTemplate.refresh(AdvancedSettings_RootHtmlTemplateComponent.this));
        }
      }));
    }
    {
      final String widgetEventName = this.getWidget("tiTurnOn").getEventName("click");
      this.addEventHandler(new TemplateEventHandler(widgetEventName, new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          ((Environment) ServiceLocator.getBean("textIndexDataEnvironment")).getEnvironmentConfig().setGcEnabled(true);
          Widget.addCommandResponseSafe(AdvancedSettings_RootHtmlTemplateComponent.this, HtmlTemplate.refresh(AdvancedSettings_RootHtmlTemplateComponent.this));
        }
      }));
    }
  }

  /**
   * Resolves the current user from the "currentUser" provider as a persistent "User" instance and
   * asks it for ADMIN_UPDATE_APP. The controller calls this before showing the page.
   */
  public boolean doHasAccess(TBuilderContext builderContext) {
    UserImpl currentUser;
    currentUser = ((UserImpl) DnqUtils.getPersistentClassInstance(((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get(), "User"));
    // The provider is looked up a second time to pass the same user as the permission call's
    // context argument.
    return currentUser.hasPermission(Permission.ADMIN_UPDATE_APP, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get());
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // The id is derived from the full labeled input name of "gcsettings", so it stays stable
    // across renders of the same component.
    String id = ParameterUtil.getParameterString("id", new Object[]{
      builderContext.getCurrentTemplateComponent().getFullLabeledInputName("gcsettings")
    });
    // Registering this id is what lets HtmlTemplate.refresh in the event handlers replace exactly
    // this panel.
    this.setRefreshElementId(id);
    // When tryRenderHidden reports that it has handled the output, none of the panel markup below
    // is emitted.
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }
    // Outer jt-panel div. Its cn attribute carries the component's ref path, which ties the
    // element back to this component.
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("gcsettings"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    // The id passes through checkId and is then HTML-escaped before going into the attribute.
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{
      builderContext.getCurrentTemplateComponent().getFullLabeledInputName("gcsettings")
    })));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-panel\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    // Each opening tag is followed by increaseIndent and each closing tag is preceded by
    // decreaseIndent. This pairing keeps the three nested divs balanced, so any edit must add or
    // remove both halves.
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-north\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    // The branch is decided by the live config flag at render time. Whichever state it finds, it
    // emits the status text plus the one button that switches to the opposite state.
    if (((PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore")).getEnvironment().getEnvironmentConfig().isGcEnabled()) {
      builderContext.appendIndent();
      builderContext.append("Database gc is on");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      // The button's cn ref path "turnOff" is the widget name that initEventHandlers binds to
      // setGcEnabled(false).
      builderContext.append("<button");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("turnOff"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{
        builderContext.getCurrentTemplateComponent().getFullLabeledInputName("turnOff")
      })));
      builderContext.append("\"");
      builderContext.append(" class=\"jt-button\"");
      builderContext.append(">Turn off</button>");
      builderContext.appendNewLine();
    } else {
      builderContext.appendIndent();
      builderContext.append("Database gc is off");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<button");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("turnOn"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{
        builderContext.getCurrentTemplateComponent().getFullLabeledInputName("turnOn")
      })));
      builderContext.append("\"");
      builderContext.append(" class=\"jt-button\"");
      builderContext.append(">Turn on</button>");
      builderContext.appendNewLine();
    }
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    // Same pattern for the text index environment, using the tiTurnOff and tiTurnOn widgets so its
    // handlers do not collide with the database buttons.
    if (((Environment) ServiceLocator.getBean("textIndexDataEnvironment")).getEnvironmentConfig().isGcEnabled()) {
      builderContext.appendIndent();
      builderContext.append("Text index gc is on");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<button");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("tiTurnOff"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{
        builderContext.getCurrentTemplateComponent().getFullLabeledInputName("tiTurnOff")
      })));
      builderContext.append("\"");
      builderContext.append(" class=\"jt-button\"");
      builderContext.append(">Turn off</button>");
      builderContext.appendNewLine();
    } else {
      builderContext.appendIndent();
      builderContext.append("Text index gc is off");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<button");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("tiTurnOn"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{
        builderContext.getCurrentTemplateComponent().getFullLabeledInputName("tiTurnOn")
      })));
      builderContext.append("\"");
      builderContext.append(" class=\"jt-button\"");
      builderContext.append(">Turn on</button>");
      builderContext.appendNewLine();
    }
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    // Closes the jt-bl-north div and then the outer jt-panel div, undoing the two remaining indent
    // levels.
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
  }

  @Override
  protected Map<String, Object> initTemplateParameters() {
    // A component built for a page request (controller set) starts from a fresh, empty parameter
    // map; nested components take the inherited initialisation instead.
    if (templateActionController != null) {
      return TemplateComponent.newParamsMap();
    } else {
      return super.initTemplateParameters();
    }
  }

}
