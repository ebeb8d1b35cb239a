/*
 * Renders one entity-browser table row for a single entity type: a load link or toggler in the
 * first cell, and the count of all entities of that type in the second. The parent EntityTypes
 * component keeps a set of loaded types. For a type not yet in the set, the row shows a "load"
 * link whose click handler adds the type, refreshes the matching Entities child and this header,
 * then sends script telling Control.CONTROL to update both rows and navigate to the type. For a
 * loaded type, the row shows a toggler bound client-side to hide or show the entities row. The
 * "entityType" and "odd" template parameters drive the output.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.Map;

import jetbrains.exodus.entitystore.PersistentEntityStore;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.SetSequence;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.javascript.runtime.escape.JsStringUtil;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ContentBuilder;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

@SuppressWarnings("unchecked")
public class ControlHeader_HtmlTemplateComponent extends TemplateComponent {
  public ControlHeader_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public ControlHeader_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public ControlHeader_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public ControlHeader_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * The two root constructors fix the template name to "ControlHeader"; the others take the name
   * from the caller.
   */
  public ControlHeader_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "ControlHeader", templateParameters);
  }

  public ControlHeader_HtmlTemplateComponent() {
    super(null, null, "ControlHeader");
  }

  @Override
  protected void initEventHandlers() {
    addEventHandler(new TemplateEventHandler(
      getWidget("load").getEventName("click"),
      new _FunctionTypes._void_P0_E0() {
        public void invoke() {
          // The parent must be an EntityTypes_HtmlTemplateComponent, otherwise this cast throws;
          // its loaded-types set and children are used below.
          final EntityTypes_HtmlTemplateComponent parentTemplate = (EntityTypes_HtmlTemplateComponent) getParentTemplateComponent();
          final String entityType = (String) getTemplateParameters().get("entityType");
          // Adding the type before the refreshes makes both re-render in their loaded form. Adding
          // an already present type leaves the set as it was.
          SetSequence.fromSet(EntityTypes_HtmlTemplateComponent.get$LoadedTypes(parentTemplate)).addElement(entityType);
          // The Entities child for this type is looked up among the parent's children under the
          // key built from "e" and the entity type, then refreshed.
          Widget.addCommandResponseSafe(
            (Entities_HtmlTemplateComponent) TemplateComponent.getChildrenTemplateComponents(parentTemplate).get(ParameterUtil.getParameterString("e", new Object[]{entityType})),
            HtmlTemplate.refresh((Entities_HtmlTemplateComponent) TemplateComponent.getChildrenTemplateComponents(parentTemplate).get(ParameterUtil.getParameterString("e", new Object[]{entityType})))
          );
          // This header is refreshed too, so its link is replaced by the toggler branch of
          // renderTemplate.
          Widget.addCommandResponseSafe(
            ControlHeader_HtmlTemplateComponent.this,
            HtmlTemplate.refresh(ControlHeader_HtmlTemplateComponent.this)
          );
          // The generated script updates the rows whose ids are built from "controlHeader" and
          // "entities" with the type, then navigates to the type.
          addCommandResponse(
            ResponseFactory.getJsResponseFactory().getEvalResponse(ContentBuilder.toString(new _FunctionTypes._void_P1_E0<TBuilderContext>() {
              @Override
              public void invoke(TBuilderContext builderContext) {
                builderContext.appendIndent();
                builderContext.appendIndent();
                builderContext.append("var c = Control.CONTROL;");
                builderContext.appendNewLine();
                builderContext.appendIndent();
                builderContext.append("c.updateRow(\"");
                builderContext.append(ParameterUtil.getParameterString("controlHeader", new Object[]{entityType}));
                builderContext.append("\");");
                builderContext.appendNewLine();
                builderContext.appendIndent();
                builderContext.append("c.updateRow(\"");
                builderContext.append(ParameterUtil.getParameterString("entities", new Object[]{entityType}));
                builderContext.append("\");");
                builderContext.appendNewLine();
                builderContext.appendIndent();
                builderContext.append("c.navigateTo(\"");
                // Only the type passed to navigateTo goes through JsStringUtil.stringLiteral; the
                // two row ids above are appended as ParameterUtil built them.
                builderContext.append(JsStringUtil.stringLiteral(entityType));
                builderContext.append("\");");
                builderContext.appendNewLine();
                builderContext.appendNewLine();
              }
            }, false, ControlHeader_HtmlTemplateComponent.this))
          );
        }
      })
    );
  }

  @Override
  protected void onEnter() {
    {
      // Defaulting "odd" to false matters because renderTemplate unboxes it as a Boolean in an if,
      // which would throw on null.
      if (getTemplateParameters().get("odd") == null) {
        getTemplateParameters().put("odd", false);
      }
    }
  }

  protected void renderTemplate(final Map<String, Object> rootMap, final TBuilderContext builderContext) {
    // The refresh element id is built from the same "controlHeader" key and type as the row id and
    // the id the load handler's script updates.
    final String id = ParameterUtil.getParameterString("controlHeader", new Object[]{(String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")});
    setRefreshElementId(id);
    // When tryRenderHidden returns true, the row markup below is not emitted for this render.
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }
    builderContext.appendIndent();
    builderContext.append("<tr id=\"");
    // The tr id comes from the same "controlHeader" key and type as the refresh id set above,
    // HTML-escaped.
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("controlHeader", new Object[]{(String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")})));
    builderContext.append("\"");
    // Only rows with "odd" true get class="odd"; false, including the onEnter default, adds no
    // class.
    if ((Boolean) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("odd")) {
      builderContext.append(" class=\"odd\"");
    }
    builderContext.append(">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    builderContext.appendIndent();
    builderContext.append("<td>");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    // This branch decides between the toggler (type already in the parent's loaded set) and the
    // load link (type not loaded yet).
    if (SetSequence.fromSet(EntityTypes_HtmlTemplateComponent.get$LoadedTypes((EntityTypes_HtmlTemplateComponent) ((ControlHeader_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).getParentTemplateComponent())).contains((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType"))) {
      builderContext.appendIndent();
      builderContext.append("<a id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("entities_toggler", new Object[]{(String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")})));
      builderContext.append("\" class=\"outline-none\" href=\"javascript:void(0)\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<div");
      builderContext.append(" cn=\"");
      // The div is the "toggleContent" widget, referenced by cn and a checked id; it starts with
      // class "open", which the client callback flips.
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("toggleContent"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("toggleContent")})));
      builderContext.append("\"");
      builderContext.append(" class=\"open\"");
      builderContext.append(">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<span");
      builderContext.append(" class=\"node\"");
      builderContext.append(">&nbsp;</span>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      // The type name is HTML-escaped as the visible label, the same way in both branches.
      builderContext.append(HtmlStringUtil.html((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")));
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</div>");
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</a>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.appendNewLine();
      // Script in the __JAVASCRIPT_CONTENT__ block binds the toggler link to the entities row,
      // toggling the class "hidden" on that row.
      builderContext.startContentBlock("__JAVASCRIPT_CONTENT__");
      builderContext.appendIndent();
      builderContext.append("Webr.component.ClassToggler.bind(\"");
      builderContext.append(ParameterUtil.getParameterString("entities_toggler", new Object[]{(String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")}));
      builderContext.append("\", \"");
      builderContext.append(ParameterUtil.getParameterString("entities", new Object[]{(String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")}));
      builderContext.append("\", \"");
      // The literal "hidden" is buffered and restored with ESCAPE_STRING_LITERAL, so it is escaped
      // for the surrounding JS string.
      builderContext.saveBuffer();
      builderContext.append("hidden");
      builderContext.restoreBuffer(HtmlStringUtil.EscapeKind.ESCAPE_STRING_LITERAL);
      builderContext.append("\", false, null, function () {");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      // The toggle callback flips "open" on the toggleContent widget, looked up by its escaped
      // widget id, then navigates to the type.
      builderContext.append("$(cr.findGlobal(\"");
      builderContext.append(JsStringUtil.stringLiteral(Widget.getWidgetId(TemplateComponent.getWidget(builderContext.getCurrentTemplateComponent(), "toggleContent"))));
      builderContext.append("\", [])).toggleClass(\"open\");");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("Control.CONTROL.navigateTo(\"");
      builderContext.append(JsStringUtil.stringLiteral((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")));
      builderContext.append("\");");
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("});");
      builderContext.appendNewLine();
      builderContext.endContentBlock();
    } else {
      // The link's cn is the ref path of the "load" widget, whose click event initEventHandlers
      // handles.
      builderContext.appendIndent();
      builderContext.append("<a");
      builderContext.append(" cn=\"");
      builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("load"));
      builderContext.append("\"");
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
      builderContext.append(" id=\"");
      builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("load")})));
      builderContext.append("\"");
      builderContext.append(" class=\"outline-none\"");
      builderContext.append(" href=\"javascript:void(0)\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<span");
      builderContext.append(" class=\"node\"");
      builderContext.append(">&nbsp;</span>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append(HtmlStringUtil.html((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")));
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</a>");
      builderContext.appendNewLine();
    }
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</td>");
    {
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<td>");
      // The second cell counts all entities of the type in the store's current transaction on
      // every render, loaded or not, and HTML-escapes the number.
      builderContext.append(HtmlStringUtil.html(((PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore")).getCurrentTransaction().getAll((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")).size()));
      builderContext.append("</td>");
    }
    builderContext.appendNewLine();
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</tr>");
    builderContext.appendNewLine();
  }
}
