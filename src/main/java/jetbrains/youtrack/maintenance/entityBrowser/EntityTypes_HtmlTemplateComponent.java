/*
 * Renders a panel that lists the entity types of the persistent entity store's current
 * transaction. onEnter reads the types, keeps a sorted distinct list and a list of leftover
 * duplicates, and resets loadedTypes. The beforeRender handler resets the row-parity flag.
 * renderTemplate then writes the panel and a table and, for each type, builds a ControlHeader
 * child and an Entities child. doBuildComponentTree builds the same two children per type without
 * writing HTML. The odd flag is shared between the two paths: every call to isOdd flips it, and
 * each header child receives the flipped value.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jetbrains.exodus.entitystore.PersistentEntityStore;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.internal.collections.runtime.SetSequence;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.templateComponent.InlineClassIdMap;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class EntityTypes_HtmlTemplateComponent extends TemplateComponent {
  /**
   * Row-parity flag, flipped by every isOdd call and set to true by the beforeRender handler.
   */
  private boolean odd;
  /**
   * Holds the raw type list from the store until onEnter replaces it with the sorted distinct list
   * that the count, the rows and the tree build all use.
   */
  private Iterable<String> entityTypes;
  /**
   * Set through append$LoadedTypes or set$LoadedTypes, but onEnter always replaces it with a new
   * empty set when the component is entered.
   */
  private Set<String> loadedTypes;
  /**
   * The full type list minus its distinct form; rendered under the duplicate heading only when not
   * empty.
   */
  private Iterable<String> duplicates;

  /**
   * Each constructor fills a different mix of action controller, parent component and element
   * name; the two without an element name argument use "EntityTypes".
   */
  public EntityTypes_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String elementName, Map<String, Object> params) {
    super(null, parentTemplateComponent, elementName, params);
  }

  public EntityTypes_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String elementName) {
    super(null, parentTemplateComponent, elementName);
  }

  public EntityTypes_HtmlTemplateComponent(TemplateActionController templateActionController, String elementName, Map<String, Object> params) {
    super(templateActionController, null, elementName, params);
  }

  public EntityTypes_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String elementName, Map<String, Object> params) {
    super(templateActionController, parentTemplateComponent, elementName, params);
  }

  public EntityTypes_HtmlTemplateComponent(Map<String, Object> params) {
    super(null, null, "EntityTypes", params);
  }

  public EntityTypes_HtmlTemplateComponent() {
    super(null, null, "EntityTypes");
  }

  @Override
  protected void initEventHandlers() {
    // Resetting odd to true before each render means the first isOdd call during that render
    // returns false.
    this.beforeRenderHandler = new _FunctionTypes._void_P1_E0<TBuilderContext>() {
      public void invoke(TBuilderContext builderContext) {
        EntityTypes_HtmlTemplateComponent.this.odd = true;
      }
    };
  }

  public EntityTypes_HtmlTemplateComponent append$LoadedTypes(Set<String> loadedTypes) {
    this.loadedTypes = loadedTypes;
    return this;
  }

  protected void onEnter() {
    this.entityTypes = ((PersistentEntityStore)ServiceLocator.getBean("persistentEntityStore")).getCurrentTransaction().getEntityTypes();
    // Computed from the raw list before entityTypes is overwritten on the next line, so it sees
    // every repeated entry the store returned.
    this.duplicates = Sequence.fromIterable(this.entityTypes).subtract(Sequence.fromIterable(this.entityTypes).distinct());
    // The selector returns the type name itself and true asks for ascending order, so ["Issue",
    // "Comment", "Issue"] becomes ["Comment", "Issue"].
    this.entityTypes = Sequence.fromIterable(this.entityTypes).distinct().sort(new ISelector<String, Comparable<?>>() {
      public Comparable<?> select(String it) {
        return it;
      }
    }, true);
    this.loadedTypes = SetSequence.fromSet(new HashSet<String>());
  }

  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    {
      // The id comes from the full labeled input name "entityBrowser"; the same name is used again
      // for the div's id attribute below.
      String id = ParameterUtil.getParameterString("id", new Object[]{builderContext.getCurrentTemplateComponent().getFullLabeledInputName("entityBrowser")});
      setRefreshElementId(id);
      // When tryRenderHidden succeeds, nothing else is written for this component.
      if (tryRenderHidden(rootMap, builderContext, id)) {
        return;
      }

      builderContext.appendIndent();
    }
    {
      builderContext.append("<div");
    }
    {
      builderContext.append(" cn=\"");
      {
        builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("entityBrowser"));
      }
      builderContext.append("\"");
    }
    {
      HtmlComponentUtil.addTemplateParamAttributes(builderContext);
    }
    {
      builderContext.append(" id=\"");
      {
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().getFullLabeledInputName("entityBrowser"))));
      }
      builderContext.append("\"");
    }
    {
      builderContext.append(" class=\"jt-panel\"");
    }
    {
      builderContext.append(">");
      builderContext.appendNewLine();
      // Each increaseIndent after an opening tag is matched by a decreaseIndent before the closing
      // tag; new markup has to keep these balanced or the indentation of later lines shifts.
      builderContext.increaseIndent();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<div class=\"jt-panel-title\">");
    }
    {
      // The panel title is the store's location, HTML-escaped.
      builderContext.append(HtmlStringUtil.html(((PersistentEntityStore)ServiceLocator.getBean("persistentEntityStore")).getLocation()));
    }
    {
      builderContext.append("</div>");
      builderContext.appendNewLine();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<div class=\"jt-panel-content\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
    }
    {
      // The warning paragraph is written only when duplicates is not empty.
      if (Sequence.fromIterable(this.duplicates).isNotEmpty()) {
        {
          builderContext.appendIndent();
        }
        {
          builderContext.append("<p class=\"");
          {
            builderContext.append(InlineClassIdMap.getInstance().getId("EntityTypes_q0ms87_a0a0a0a1a0a"));
          }
          builderContext.append("\">");
          builderContext.appendNewLine();
          builderContext.increaseIndent();
        }
        {
          builderContext.appendIndent();
        }
        {
          builderContext.append("Duplicate entity types found: ");
          builderContext.appendNewLine();
        }
        {
          builderContext.appendIndent();
        }
        {
          builderContext.append("<br/>");
          builderContext.appendNewLine();
        }
        {
          // Each duplicate name is escaped and followed by a line break inside the paragraph.
          for (String duplicate : this.duplicates) {
            {
              builderContext.appendIndent();
            }
            {
              builderContext.append(HtmlStringUtil.html(duplicate));
              builderContext.appendNewLine();
            }
            {
              builderContext.appendIndent();
            }
            {
              builderContext.append("<br/>");
              builderContext.appendNewLine();
            }
          }
        }
        {
          builderContext.decreaseIndent();
          builderContext.appendIndent();
        }
        {
          builderContext.append("</p>");
          builderContext.appendNewLine();
        }
      }
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<table class=\"table\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<col width=\"85%\"/>");
      builderContext.appendNewLine();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<col width=\"15%\"/>");
      builderContext.appendNewLine();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<thead>");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<tr>");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<th>");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("Entity Type ");
      builderContext.appendNewLine();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<span>");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("(");
      {
        // Counts the sorted distinct list, so a type returned twice by the store is counted once
        // in the header.
        builderContext.append(HtmlStringUtil.html(Sequence.fromIterable(this.entityTypes).count()));
      }
      builderContext.append(" total)");
      builderContext.appendNewLine();
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</span>");
      builderContext.appendNewLine();
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</th>");
      builderContext.appendNewLine();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<th># of entities</th>");
      builderContext.appendNewLine();
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</tr>");
      builderContext.appendNewLine();
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</thead>");
      builderContext.appendNewLine();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.append("<tbody id=\"");
      {
        // The tbody id is the literal "entityBrowserBody", the same string the script below passes
        // to Control.
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("entityBrowserBody")));
      }
      builderContext.append("\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
    }
    {
      // Each type yields two sibling children in a fixed order: the header ("c") and then its
      // entities ("e").
      for (String entityType : this.entityTypes) {
        {
          Map<String, Object> templateComponentParameters = TemplateComponent.newParamsMap();
          templateComponentParameters.put("entityType", entityType);
          // Calls isOdd on the current component, which must be this class for the cast to
          // succeed; each call flips the flag, so three types get false, true, false.
          templateComponentParameters.put("odd", ((EntityTypes_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).isOdd());
          TemplateComponent templateComponent = builderContext.getCurrentTemplateComponent();
          if (templateComponent != null) {
            String elementName = ParameterUtil.getParameterString("c", new Object[]{entityType});
            // A child left from an earlier build under the same element name is reused and only
            // receives the new parameters; otherwise a new child is created under the current
            // component.
            templateComponent = builderContext.getOldChildTemplateComponent(elementName);
            if (templateComponent == null) {
              templateComponent = new ControlHeader_HtmlTemplateComponent(builderContext.getCurrentTemplateComponent(), elementName, templateComponentParameters);
            } else {
              templateComponent.setTemplateParameters(templateComponentParameters);
            }
          } else {
            templateComponent = new ControlHeader_HtmlTemplateComponent(null, null, null, templateComponentParameters);
          }

          templateComponent.setRefName("c");
          templateComponent.setCallParam(entityType);

          TemplateComponent parentTemplateComponent = builderContext.getCurrentTemplateComponent();
          if (parentTemplateComponent != null) {
            // The child is registered with the current component under its template name before it
            // is built.
            parentTemplateComponent.addChildTemplateComponent(templateComponent.getTemplateName(), templateComponent);
          }
          TemplateComponent.buildTemplateComponent(templateComponent, builderContext);
        }
        {
          Map<String, Object> templateComponentParameters = TemplateComponent.newParamsMap();
          templateComponentParameters.put("entityType", entityType);
          TemplateComponent templateComponent = builderContext.getCurrentTemplateComponent();
          if (templateComponent != null) {
            String elementName = ParameterUtil.getParameterString("e", new Object[]{entityType});
            templateComponent = builderContext.getOldChildTemplateComponent(elementName);
            if (templateComponent == null) {
              templateComponent = new Entities_HtmlTemplateComponent(builderContext.getCurrentTemplateComponent(), elementName, templateComponentParameters);
            } else {
              templateComponent.setTemplateParameters(templateComponentParameters);
            }
          } else {
            templateComponent = new Entities_HtmlTemplateComponent(null, null, null, templateComponentParameters);
          }

          templateComponent.setRefName("e");
          templateComponent.setCallParam(entityType);

          TemplateComponent parentTemplateComponent = builderContext.getCurrentTemplateComponent();
          if (parentTemplateComponent != null) {
            parentTemplateComponent.addChildTemplateComponent(templateComponent.getTemplateName(), templateComponent);
          }
          TemplateComponent.buildTemplateComponent(templateComponent, builderContext);
        }
      }
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</tbody>");
      builderContext.appendNewLine();
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</table>");
      builderContext.appendNewLine();
    }
    {
      builderContext.appendIndent();
    }
    {
      builderContext.appendNewLine();
    }
    {
      // The script goes into the "__JAVASCRIPT_CONTENT__" block rather than into the HTML stream,
      // and it binds Control.CONTROL to the table body written above.
      builderContext.startContentBlock("__JAVASCRIPT_CONTENT__");
      builderContext.appendIndent();
      builderContext.append("Control.CONTROL = new Control(\"entityBrowserBody\");");
      builderContext.appendNewLine();
      builderContext.endContentBlock();
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</div>");
      builderContext.appendNewLine();
    }
    {
      builderContext.decreaseIndent();
      builderContext.appendIndent();
    }
    {
      builderContext.append("</div>");
      builderContext.appendNewLine();
    }
  }

  /**
   * Mirrors the child creation in renderTemplate, with the same element names, reuse of old
   * children and parameters, but calls buildComponentTree and writes no HTML.
   */
  protected void doBuildComponentTree(Map<String, Object> rootMap, TBuilderContext builderContext) {
    for (String entityType : Sequence.fromIterable(this.entityTypes)) {
      {
        Map<String, Object> templateComponentParameters = TemplateComponent.newParamsMap();
        templateComponentParameters.put("entityType", entityType);
        // This call flips odd too, so the parity values here depend on the flag's state when the
        // tree build starts.
        templateComponentParameters.put("odd", ((EntityTypes_HtmlTemplateComponent)builderContext.getCurrentTemplateComponent()).isOdd());
        TemplateComponent templateComponent;
        if (builderContext.getCurrentTemplateComponent() != null) {
          String elementName = ParameterUtil.getParameterString("c", new Object[]{entityType});
          templateComponent = builderContext.getOldChildTemplateComponent(elementName);
          if (templateComponent != null) {
            templateComponent.setTemplateParameters(templateComponentParameters);
          } else {
            templateComponent = new ControlHeader_HtmlTemplateComponent(builderContext.getCurrentTemplateComponent(), elementName, templateComponentParameters);
          }
          builderContext.getCurrentTemplateComponent().addChildTemplateComponent(templateComponent.getTemplateName(), templateComponent);
        } else {
          // With no current component, the child is created from its parameters alone and
          // registered nowhere.
          templateComponent = new ControlHeader_HtmlTemplateComponent(templateComponentParameters);
        }

        TemplateComponent.buildComponentTree(templateComponent, builderContext);
      }
      {
        Map<String, Object> templateComponentParameters = TemplateComponent.newParamsMap();
        templateComponentParameters.put("entityType", entityType);
        TemplateComponent templateComponent;
        if (builderContext.getCurrentTemplateComponent() != null) {
          String elementName = ParameterUtil.getParameterString("e", new Object[]{entityType});
          templateComponent = builderContext.getOldChildTemplateComponent(elementName);
          if (templateComponent != null) {
            templateComponent.setTemplateParameters(templateComponentParameters);
          } else {
            templateComponent = new Entities_HtmlTemplateComponent(builderContext.getCurrentTemplateComponent(), elementName, templateComponentParameters);
          }
          builderContext.getCurrentTemplateComponent().addChildTemplateComponent(templateComponent.getTemplateName(), templateComponent);
        } else {
          templateComponent = new Entities_HtmlTemplateComponent(templateComponentParameters);
        }

        TemplateComponent.buildComponentTree(templateComponent, builderContext);
      }
    }
  }

  /**
   * Flips the flag and then returns it, so the value returned is the opposite of the state before
   * the call.
   */
  public boolean isOdd() {
    this.odd = !this.odd;
    return odd;
  }

  /**
   * A null instance yields null.
   */
  public static Set<String> get$LoadedTypes(EntityTypes_HtmlTemplateComponent instance) {
    if (instance != null) {
      return instance.loadedTypes;
    }
    return null;
  }

  /**
   * For a null instance nothing is stored and null is returned; otherwise the new value is stored
   * and returned.
   */
  public static Set<String> set$LoadedTypes(EntityTypes_HtmlTemplateComponent instance, Set<String> newValue) {
    if (instance != null) {
      instance.loadedTypes = newValue;
      return newValue;
    }
    return null;
  }
}
