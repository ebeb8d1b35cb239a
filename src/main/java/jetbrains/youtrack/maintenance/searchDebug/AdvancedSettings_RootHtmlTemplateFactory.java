/*
 * Creates AdvancedSettings components, either standalone under the default template name or
 * attached to a given parent with a given name and parameters.
 */
package jetbrains.youtrack.maintenance.searchDebug;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class AdvancedSettings_RootHtmlTemplateFactory implements ITemplateFactory  {

  public TemplateComponent create() {
    return new AdvancedSettings_RootHtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new AdvancedSettings_RootHtmlTemplateComponent(parent, name, params);
  }
}
