/*
 * Renders an administrator page for running a search under chosen settings: a form with a run-as
 * user combobox, a context folder combobox, query and handle text boxes, a page size box and three
 * checkboxes, followed by a child result component named "result". renderTemplate binds each input
 * to one of the eight private fields, so posted values are written back into those fields. The
 * "go" click handler copies those fields into the child's template parameters and queues a refresh
 * of the child. The two comboboxes fill their option lists on demand: their Load events call
 * getrunAsData or getfilterFolderData, which emit JavaScript that the client evaluates.
 */
package jetbrains.youtrack.maintenance.searchDebug;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Iterator;
import java.util.Map;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.charisma.service.UserFilterService;
import jetbrains.charisma.smartui.watchFolder.ProjectsSidebarSettings;
import jetbrains.charisma.smartui.watchFolder.SavedQuerySidebarSettings;
import jetbrains.charisma.smartui.watchFolder.TagsSidebarSettings;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.htmlComponent.bl.FilterUtil;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.htmlComponent.runtime.TypeConverterUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.BoundValue;
import jetbrains.mps.webr.runtime.templateComponent.ITemplateComponentProvider;
import jetbrains.mps.webr.runtime.templateComponent.InputUtil;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.ValuePopulator;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.persistent.IssueFolderImpl;
import jetbrains.youtrack.core.security.Permission;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

/**
 * Root template component of the page. It reaches the result panel through a single child, and
 * doHasAccess lets in only users holding Permission.ADMIN_READ_APP.
 */
public class SearchDebug_RootHtmlTemplateComponent extends TemplateComponent {

  /**
   * User the search runs as. onEnter fills it with the current user when it is null, and the
   * run-as combobox writes the chosen user back. getFilterFolders reads it to pick whose pinned
   * folders populate the context list.
   */
  private Entity impersonated;
  /**
   * Folder the search is scoped to; null stands for the "Everything" choice shown in the context
   * combobox.
   */
  private Entity context;
  /**
   * Raw query text and handle typed into the two text inputs; both go unchanged to the result
   * component when Go is clicked.
   */
  private String query;
  private String handle;
  /**
   * Boxed so that null can mean "not yet set": onEnter defaults it to 100 only in that case, and
   * the page size input's populator reads the posted value as an Integer.
   */
  private Integer pageSize;
  /**
   * Checkbox states. onEnter forces sorted and clearCaches to true on each entry, whereas
   * disableCaching keeps whatever value it last had.
   */
  private boolean sorted;
  private boolean clearCaches;
  private boolean disableCaching;

  /**
   * The constructors differ only in which of the action controller and parent component they pass
   * on; whichever one is omitted is passed as null.
   */
  public SearchDebug_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public SearchDebug_RootHtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public SearchDebug_RootHtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public SearchDebug_RootHtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * A component built with no controller or parent uses the template name "SearchDebug".
   */
  public SearchDebug_RootHtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "SearchDebug", templateParameters);
  }

  public SearchDebug_RootHtmlTemplateComponent() {
    super(null, null, "SearchDebug");
  }

  /**
   * Registers three handlers: the Go button click and the Load events of the two comboboxes, which
   * the client raises to request option data.
   */
  @Override
  protected void initEventHandlers() {
    // "Go" copies the form values into the result component and refreshes it
    addEventHandler(new TemplateEventHandler(getWidget("go").getEventName("click"), new _FunctionTypes._void_P0_E0() {
      // Looks up the child under the key "result" afresh for every put, so renderTemplate or
      // doBuildComponentTree must already have registered it there; otherwise the lookup yields
      // null and the call on it throws. The values copied are whatever the eight fields hold when
      // the click is handled.
      public void invoke() {
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("impersonated", impersonated);
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("context", context);
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("query", query);
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("handle", handle);
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("pageSize", pageSize);
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("sorted", sorted);
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("clearCaches", clearCaches);
        (((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))).getTemplateParameters().put("disableCaching", disableCaching);
        // The refresh command is built for the child and attached to the child, not to this form
        // component.
        Widget.addCommandResponseSafe((((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result"))), HtmlTemplate.refresh((((SearchDebugResult_HtmlTemplateComponent) getChildrenTemplateComponents(SearchDebug_RootHtmlTemplateComponent.this).get("result")))));
      }
    }));
    // The runAs combobox asks for one page of matching users at a time; prefix is the typed text
    // and skip the paging position the client requests.
    addEventHandler(new TemplateEventHandler(getWidget("runAs").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        // Either event parameter may be absent; getrunAsData maps a null prefix to the empty
        // string before searching.
        String data = getrunAsData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        // The generated script is returned as an eval response, so the client runs it to update
        // the combobox.
        SearchDebug_RootHtmlTemplateComponent.this.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));
    // getfilterFolderData builds the list from getFilterFolders alone, without filtering by prefix
    // or paging by skip.
    addEventHandler(new TemplateEventHandler(getWidget("filterFolder").getEventName("Load"), new _FunctionTypes._void_P0_E0() {
      public void invoke() {
        String data = getfilterFolderData((String) ControllerOperations.getEventParameter("prefix", String.class), (Integer) ControllerOperations.getEventParameter("skip", Integer.class));
        SearchDebug_RootHtmlTemplateComponent.this.addCommandResponse(ResponseFactory.getJsResponseFactory().getEvalResponse(data));
      }
    }));
  }

  @Override
  public boolean doHasAccess(TBuilderContext builderContext) {
    // The current user is taken from the "currentUser" bean, viewed as a UserImpl through its
    // "User" persistent class, and asked for ADMIN_READ_APP; the same user is also passed as the
    // second argument of hasPermission.
    return ((UserImpl) DnqUtils.getPersistentClassInstance(((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get(), "User")).hasPermission(Permission.ADMIN_READ_APP, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get());
  }

  /**
   * Runs when the page is entered and sets the defaults the first render shows.
   */
  @Override
  protected void onEnter() {
    // A user chosen earlier is kept; only an empty choice falls back to the current user, which
    // also gives getFilterFolders a user to read.
    if (EntityOperations.equals(impersonated, null)) {
      impersonated = ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get();
    }
    // Reset unconditionally: if Apply sorts or Clear caches was unchecked, entering the page again
    // checks both again.
    sorted = true;
    clearCaches = true;
    // A page size already entered, such as 50, survives re-entry; only null becomes 100.
    if (pageSize == null) {
      pageSize = 100;
    }
  }

  /**
   * Writes the page HTML into builderContext, then builds and renders the result child inside it.
   * Every increaseIndent must be matched by a decreaseIndent and every opened div closed in
   * reverse order, or the indentation and nesting of everything after it shift.
   */
  @Override
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // Layout: an outer panel whose north region holds the form panel (fields in a center area, Go
    // button in a south area), followed by a wrapper and center area that hold the result child.
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" class=\"jt-panel\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-north\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" class=\"jt-panel\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-wrapper\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-center\" style=\"width: 100%\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" class=\"jt-panel\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-wrapper\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-center\" style=\"width: 100%\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    // Each field is a label and an input in a fieldset pair; the label's for attribute and the
    // input's id both come from getFullLabeledInputName of the same input name, which ties them
    // together.
    builderContext.append("<div class=\"jt-fieldset-pair jt-fieldset-required\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("runAsLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    // Label ids come from checkId over the labeled name with the "Label" suffix and are
    // HTML-escaped because they sit inside an attribute.
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("runAsLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("runAs")}));
    builderContext.append("\">Run as</label>");
    builderContext.appendNewLine();
    // registerInputValue binds the form parameter for "runAs" to the impersonated field: the
    // BoundValue carries the current value and the populator writes the posted Entity back into
    // the field. The returned value is the user the combobox displays below.
    Entity runAsUser = (Entity) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).impersonated, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        // The populator writes through the component the provider reports as current, cast to this
        // class, rather than through a captured reference.
        BoundValue<Entity> typedValue = (BoundValue<Entity>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).impersonated = (Entity) typedValue.getParameterValue(Entity.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("runAs"), true, new Object[0]), false);
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("runAs"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("runAs")})));
    builderContext.append("\"");
    // _valueId on the wrapper and valueId on the input both carry TypeConverterUtil.toString of
    // the selected user, escaped for HTML.
    builderContext.append(" class=\"combobox\" _valueId=\"");
    builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(runAsUser)));
    builderContext.append("\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"inputWrapper\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<input name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("runAs"), new Object[0])));
    builderContext.append("\" autocomplete=\"off\" class=\"");
    // With no user selected the input gets the "empty" class and the placeholder text "select
    // user", the same text as the empty entry getrunAsData puts first in its list.
    if (EntityOperations.equals(runAsUser, null)) {
      builderContext.append("empty");
    }
    builderContext.append("\" value=\"");
    // A selected user is shown in the VISIBLE_NAME_LOGIN_EMAIL style that getrunAsData also uses
    // for its options, so the text matches the list entry.
    builderContext.append(HtmlStringUtil.html((EntityOperations.equals(runAsUser, null) ? "select user" : new _FunctionTypes._return_P1_E0<String, Entity>() {
      @Override
      public String invoke(Entity user) {
        return UserFilterService.RenderStyle.VISIBLE_NAME_LOGIN_EMAIL.render(user);
      }
    }.invoke(runAsUser))));
    builderContext.append("\" valueId=\"");
    builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(runAsUser)));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<a class=\"arrow\">&nbsp;</a>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair jt-fieldset-required\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("filterFolderLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("filterFolderLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("filterFolder")}));
    builderContext.append("\">Context</label>");
    builderContext.appendNewLine();
    // Same binding pattern as runAs, storing the posted folder in context; null means Everything.
    Entity contextFolder = (Entity) builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).context, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        BoundValue<Entity> typedValue = (BoundValue<Entity>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).context = (Entity) typedValue.getParameterValue(Entity.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("filterFolder"), true, new Object[0]), false);
    builderContext.appendIndent();
    builderContext.append("<div");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("filterFolder"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("filterFolder")})));
    builderContext.append("\"");
    builderContext.append(" class=\"combobox\" _valueId=\"");
    builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(contextFolder)));
    builderContext.append("\" nocircle=\"true\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"inputWrapper\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<input name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("filterFolder"), new Object[0])));
    builderContext.append("\" autocomplete=\"off\" class=\"");
    if (EntityOperations.equals(contextFolder, null)) {
      builderContext.append("empty");
    }
    builderContext.append("\" value=\"");
    // The chosen folder is labelled through renderWatchFolder, the function getfilterFolderData
    // also uses for the options, so a project reads like "Core (CR)" in both places.
    builderContext.append(HtmlStringUtil.html((EntityOperations.equals(contextFolder, null) ? "Everything" : new _FunctionTypes._return_P1_E0<String, Entity>() {
      @Override
      public String invoke(Entity watchFolder) {
        return ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).renderWatchFolder(watchFolder);
      }
    }.invoke(contextFolder))));
    builderContext.append("\" valueId=\"");
    builderContext.append(HtmlStringUtil.html(TypeConverterUtil.toString(contextFolder)));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<a class=\"arrow\">&nbsp;</a>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    // The remaining pairs lack the jt-fieldset-required class that the two comboboxes carry.
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("queryLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("queryLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("query")}));
    builderContext.append("\">Query</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("query"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("query"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("query")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"text\" value=\"");
    // The text input's value is the string returned by registerInputValue, HTML-escaped; the
    // populator stores the posted string in query.
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).query, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        BoundValue<String> typedValue = (BoundValue<String>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).query = (String) typedValue.getParameterValue(String.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("query"), true, new Object[0]), false)));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("handleLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("handleLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("handle")}));
    builderContext.append("\">Handle</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("handle"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("handle"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("handle")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"text\" value=\"");
    // handle is bound exactly like query, under its own parameter name.
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).handle, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        BoundValue<String> typedValue = (BoundValue<String>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).handle = (String) typedValue.getParameterValue(String.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("handle"), true, new Object[0]), false)));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("pageSizeLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("pageSizeLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("pageSize")}));
    builderContext.append("\">Page size</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("pageSize"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("pageSize"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("pageSize")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"text\" value=\"");
    // The populator requests the posted value as an Integer before storing it in pageSize.
    builderContext.append(HtmlStringUtil.html(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).pageSize, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        BoundValue<Integer> typedValue = (BoundValue<Integer>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).pageSize = (Integer) typedValue.getParameterValue(Integer.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("pageSize"), true, new Object[0]), false)));
    builderContext.append("\"/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("sortedLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("sortedLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("sorted")}));
    builderContext.append("\">Apply sorts</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("sorted"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("sorted"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("sorted")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"checkbox\"");
    // The checkbox gets checked="checked" only when InputUtil.toBoolean of the registered value is
    // true; the populator reads the posted value as a boolean and unboxes it into the field.
    if (InputUtil.toBoolean(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).sorted, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        BoundValue<Boolean> typedValue = (BoundValue<Boolean>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).sorted = (Boolean) typedValue.getParameterValue(boolean.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("sorted"), true, new Object[0]), false))) {
      builderContext.append(" checked=\"checked\"");
    }
    builderContext.append("/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("clearCachesLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearCachesLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearCaches")}));
    builderContext.append("\">Clear caches</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearCaches"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("clearCaches"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearCaches")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"checkbox\"");
    if (InputUtil.toBoolean(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).clearCaches, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        BoundValue<Boolean> typedValue = (BoundValue<Boolean>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).clearCaches = (Boolean) typedValue.getParameterValue(boolean.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("clearCaches"), true, new Object[0]), false))) {
      builderContext.append(" checked=\"checked\"");
    }
    builderContext.append("/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-fieldset-pair\"");
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<label");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("disableCachingLabel"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("disableCachingLabel")})));
    builderContext.append("\"");
    builderContext.append(" for=\"");
    builderContext.append(ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("disableCaching")}));
    builderContext.append("\">Disable caching</label>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    builderContext.append("<input");
    builderContext.append(" name=\"");
    builderContext.append(HtmlStringUtil.html(ParameterUtil.getParameterStringWithPostDirect(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("disableCaching"), new Object[0])));
    builderContext.append("\"");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("disableCaching"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("disableCaching")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-input\"");
    builderContext.append(" type=\"checkbox\"");
    if (InputUtil.toBoolean(builderContext.getCurrentTemplateComponent().registerInputValue(BoundValue.create(((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).disableCaching, new ValuePopulator() {
      public void populate(BoundValue boundValue, ITemplateComponentProvider builderContext) {
        BoundValue<Boolean> typedValue = (BoundValue<Boolean>) boundValue;
        ((SearchDebug_RootHtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).disableCaching = (Boolean) typedValue.getParameterValue(boolean.class);
      }
    }), ParameterUtil.getParameterStringWithPost(builderContext.getCurrentTemplateComponent().getFullLabeledInputName("disableCaching"), true, new Object[0]), false))) {
      builderContext.append(" checked=\"checked\"");
    }
    builderContext.append("/>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    // Closes the inner center, wrapper and panel and then the center of the form panel, so the
    // south area with the Go button becomes its sibling.
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    // The button is named "go", the widget whose click initEventHandlers handles.
    builderContext.append("<div class=\"jt-bl-south\" style=\"text-align: right\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<button");
    builderContext.append(" cn=\"");
    builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("go"));
    builderContext.append("\"");
    HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    builderContext.append(" id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("go")})));
    builderContext.append("\"");
    builderContext.append(" class=\"jt-button\"");
    builderContext.append(">Go</button>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.appendIndent();
    // Second region of the outer panel: the result child is rendered here, below the form.
    builderContext.append("<div class=\"jt-bl-wrapper\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<div class=\"jt-bl-center\" style=\"width: 100%\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    // A new empty parameter map is made on each render and handed to the child, so values the Go
    // handler put into the child's previous map do not carry into this render.
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      String childTemplateName = "result";
      // Reuses the child from the previous component tree when one exists, keeping its state
      // across renders; only a missing child is created.
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      if (childTemplateComponent == null) {
        childTemplateComponent = new SearchDebugResult_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      } else {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      }
    } else {
      // Without a current component the child is built detached, with no controller, parent or
      // template name.
      childTemplateComponent = new SearchDebugResult_HtmlTemplateComponent(null, null, null, childTemplateParameters);
    }
    childTemplateComponent.setRefName("result");
    TemplateComponent parentTemplateComponent = builderContext.getCurrentTemplateComponent();
    // Registers the child under its template name, which is "result" when it was created or reused
    // above; the Go handler finds it by that key.
    if (parentTemplateComponent != null) {
      parentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    }
    // Builds the child's markup into the same builderContext, so its HTML appears at this point of
    // the page.
    TemplateComponent.buildTemplateComponent(childTemplateComponent, builderContext);
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</div>");
    builderContext.appendNewLine();
  }

  /**
   * Builds the component tree without writing HTML; it mirrors the child handling of
   * renderTemplate so both paths leave a child under "result" for the Go handler.
   */
  @Override
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {
    Map<String, Object> childTemplateParameters = TemplateComponent.newParamsMap();
    TemplateComponent currentTemplateComponent = builderContext.getCurrentTemplateComponent();
    TemplateComponent childTemplateComponent;
    if (currentTemplateComponent != null) {
      String childTemplateName = "result";
      childTemplateComponent = builderContext.getOldChildTemplateComponent(childTemplateName);
      // A reused child gets a new empty parameter map, as in renderTemplate.
      if (childTemplateComponent != null) {
        childTemplateComponent.setTemplateParameters(childTemplateParameters);
      } else {
        childTemplateComponent = new SearchDebugResult_HtmlTemplateComponent(currentTemplateComponent, childTemplateName, childTemplateParameters);
      }
      // With a current component present, the child is registered whether it was reused or newly
      // made.
      currentTemplateComponent.addChildTemplateComponent(childTemplateComponent.getTemplateName(), childTemplateComponent);
    } else {
      childTemplateComponent = new SearchDebugResult_HtmlTemplateComponent(childTemplateParameters);
    }
    // Recurses into the child so its own subtree is built too.
    TemplateComponent.buildComponentTree(childTemplateComponent, builderContext);
  }

  // Pinned projects, tags and saved searches of the impersonated user
  private Iterable<Entity> getFilterFolders() {
    // QueryOperations.union joins the three pinned sets in two steps. The method is called anew on
    // each Load event of the context combobox, so the list follows whichever user impersonated
    // holds at that time.
    return QueryOperations.union(QueryOperations.union(new ProjectsSidebarSettings(impersonated).getFolders().getPinned(), new TagsSidebarSettings(impersonated).getFolders().getPinned()), new SavedQuerySidebarSettings(impersonated, true).getFolders().getPinned());
  }

  // Projects are shown as "name (shortName)", other folders by name
  private String renderWatchFolder(Entity watchFolder) {
    // DnqUtils.as yields the folder as a Project, or null when it is some other kind of folder.
    final Entity project = (Entity) DnqUtils.as(watchFolder, "Project");
    // Missing names fall back to IssueFolderImpl.getNullName(). Example: a project named "Core"
    // with short name "CR" renders as "Core (CR)", while a non-project folder named "urgent"
    // renders as "urgent".
    return (EntityOperations.equals(project, null) ? (String) PrimitiveAssociationSemantics.get(watchFolder, "name", String.class, IssueFolderImpl.getNullName()) : (String) PrimitiveAssociationSemantics.get(project, "name", String.class, IssueFolderImpl.getNullName()) + " (" + (String) PrimitiveAssociationSemantics.get(project, "shortName", String.class, null) + ")");
  }

  /**
   * Builds the script answering a runAs Load event: a JavaScript array of at most 20 users
   * matching prefix, preceded by a "select user" entry, and a call that passes the array with
   * paging figures to the client-side combobox.
   */
  public String getrunAsData(final String prefix, final Integer skip) {
    // The user search is delegated to the "userFilterService" bean; the result is skipped to the
    // page start further down.
    final Iterable<Entity> records = new _FunctionTypes._return_P1_E0<Iterable<Entity>, String>() {
      @Override
      public Iterable<Entity> invoke(String prefix) {
        return (Iterable<Entity>) ((UserFilterService) ServiceLocator.getBean("userFilterService")).search(prefix);
      }
    }.invoke((prefix == null ? "" : prefix));
    boolean remote = true;
    // step is the page length of the option list, 20 entries.
    int step = 20;
    final Wrappers._int size = new Wrappers._int();
    final Wrappers._int to = new Wrappers._int();
    final Wrappers._int from = new Wrappers._int();
    final Wrappers._boolean exactSize = new Wrappers._boolean(false);
    // The total is unknown before iterating, so size starts at Integer.MAX_VALUE and the page
    // window comes from skip: FilterUtil.skip gives the end index to, and FilterUtil.substract
    // gives the start index from out of to and step.
    size.value = Integer.MAX_VALUE;
    to.value = FilterUtil.skip(skip, size.value, step);
    from.value = FilterUtil.substract(to.value, step);
    // ContentBuilder.toString runs the closure against a builder context for this component and
    // returns the text it produced.
    return ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      @Override
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean first = true;
        String emptyValue = "select user";
        // emptyValue is a non-empty literal, so each response, whichever page it serves, begins
        // with the "select user" entry whose id is the empty string.
        if (emptyValue != null && emptyValue.length() > 0) {
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(emptyValue));
          builderContext.append("\", id: \"\", empty: true, styleClass: \"empty\"}");
          // Clearing first makes the first user entry get a leading comma after the empty entry.
          first = false;
        }
        _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          @Override
          public String invoke(Entity user) {
            return UserFilterService.RenderStyle.VISIBLE_NAME_LOGIN_EMAIL.render(user);
          }
        };
        int count = 0;
        // Skips to from and reads at most step records, writing each as a text, id and empty:false
        // object with a comma before every entry but the first.
        Iterator<Entity> iter = Sequence.fromIterable((Iterable<Entity>) QueryOperations.skip(records, from.value)).iterator();
        while (iter.hasNext() && count < step) {
          count++;
          final Entity record = iter.next();
          if (!(first)) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(renderer.invoke(record)));
          builderContext.append("\", id: \"");
          // Option ids come from the "typeConvertManager" bean; both text and id go through
          // JsStringUtil.stringLiteral so they are escaped as JavaScript string contents.
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(record)));
          builderContext.append("\", empty: false}");
        }
        // If records remain after the page, size becomes to, showing only that the list reaches at
        // least the page end; otherwise the exact total is known. Example: from 20 with 7 users
        // left gives count 7, so size and to become 27 and exactSize true.
        if (iter.hasNext()) {
          size.value = to.value;
        } else {
          size.value = from.value + count;
          to.value = size.value;
          exactSize.value = true;
        }
        builderContext.append("];");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        // cr.findGlobal locates the combobox by the widget id of "runAs" on the current component,
        // escaped as a JavaScript string.
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "runAs"))));
        builderContext.append("\", []).update(a, ");
        builderContext.append(String.valueOf(size.value));
        builderContext.append(", ");
        builderContext.append(String.valueOf(from.value));
        builderContext.append(", ");
        builderContext.append(String.valueOf(to.value));
        builderContext.append(", ");
        // The update arguments are size, from, to, whether size is below step, step and exactSize;
        // for the 27-user example that is update(a, 27, 20, 27, false, 20, true).
        builderContext.append(Boolean.toString(size.value < step));
        builderContext.append(", ");
        builderContext.append(String.valueOf(step));
        builderContext.append(", ");
        builderContext.append(Boolean.toString(exactSize.value));
        builderContext.append(")");
        builderContext.append(";");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
      }
    }, false, this);
  }

  /**
   * Answers a filterFolder Load event with every folder from getFilterFolders in one list headed
   * by the "Everything" entry; prefix and skip do not affect the result.
   */
  public String getfilterFolderData(final String prefix, final Integer skip) {
    final Iterable<Entity> records = getFilterFolders();
    boolean remote = false;
    int step = 20;
    final Wrappers._int size = new Wrappers._int();
    final Wrappers._int to = new Wrappers._int();
    final Wrappers._int from = new Wrappers._int();
    final Wrappers._boolean exactSize = new Wrappers._boolean(false);
    // The window covers the whole list: from is 0 and to equals the total from
    // QueryOperations.getSize, so the loop below stops when the folders run out or that count is
    // reached.
    size.value = QueryOperations.getSize(records);
    to.value = size.value;
    from.value = 0;
    return ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      @Override
      public void invoke(TBuilderContext builderContext) {
        builderContext.appendIndent();
        builderContext.appendIndent();
        builderContext.append("var a = [");
        boolean first = true;
        String emptyValue = "Everything";
        if (emptyValue != null && emptyValue.length() > 0) {
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(emptyValue));
          builderContext.append("\", id: \"\", empty: true, styleClass: \"empty\"}");
          first = false;
        }
        _FunctionTypes._return_P1_E0<? extends String, ? super Entity> renderer = new _FunctionTypes._return_P1_E0<String, Entity>() {
          @Override
          public String invoke(Entity watchFolder) {
            // Options use renderWatchFolder, matching the text the combobox input shows for a
            // selected folder.
            return renderWatchFolder(watchFolder);
          }
        };
        int count = 0;
        Iterator<Entity> iter = Sequence.fromIterable((Iterable<Entity>) QueryOperations.skip(records, from.value)).iterator();
        // Bounded by to instead of step, so no 20-entry page limit applies. Example: with six
        // pinned folders the array holds "Everything" plus six entries.
        while (iter.hasNext() && count < to.value) {
          count++;
          final Entity record = iter.next();
          if (!(first)) {
            builderContext.append(",");
          } else {
            first = false;
          }
          builderContext.append("{text: \"");
          builderContext.append(JsStringUtil.stringLiteral(renderer.invoke(record)));
          builderContext.append("\", id: \"");
          builderContext.append(JsStringUtil.stringLiteral(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(record)));
          builderContext.append("\", empty: false}");
        }
        // Normally no records remain, making size equal to count and exactSize true; the call
        // below passes only the array, not these figures.
        if (iter.hasNext()) {
          size.value = to.value;
        } else {
          size.value = from.value + count;
          to.value = size.value;
          exactSize.value = true;
        }
        builderContext.append("];");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append("cr.findGlobal(\"");
        builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "filterFolder"))));
        // update receives just the array, unlike the paged call made for runAs.
        builderContext.append("\", []).update(a)");
        builderContext.append(";");
        builderContext.appendNewLine();
        builderContext.appendNewLine();
      }
    }, false, this);
  }

  /**
   * With an action controller present the component starts from a new empty parameter map;
   * otherwise it defers to the parent class's initialisation.
   */
  @Override
  protected Map<String, Object> initTemplateParameters() {
    if (templateActionController != null) {
      return TemplateComponent.newParamsMap();
    }
    return super.initTemplateParameters();
  }
}
