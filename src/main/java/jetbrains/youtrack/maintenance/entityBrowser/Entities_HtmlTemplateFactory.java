/*
 * Creates Entities_HtmlTemplateComponent instances: the no-argument create uses the default
 * template name "Entities", and the other passes the parent, name and parameters straight through.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class Entities_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new Entities_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parent, String name, Map<String, Object> params) {
    return new Entities_HtmlTemplateComponent(parent, name, params);
  }
}
