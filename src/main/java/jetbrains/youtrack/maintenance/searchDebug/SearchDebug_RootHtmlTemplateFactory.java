/*
 * Creates SearchDebug template components for the template framework, either bare or attached to a
 * parent with a reference name and a parameter map.
 */
package jetbrains.youtrack.maintenance.searchDebug;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class SearchDebug_RootHtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new SearchDebug_RootHtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String refName, Map<String, Object> templateParameters) {
    return new SearchDebug_RootHtmlTemplateComponent(parent, refName, templateParameters);
  }
}
