/*
 * Creates entity type listing components, either standalone or attached to a parent with an
 * element name and parameters.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class EntityTypes_HtmlTemplateFactory implements ITemplateFactory {

  public EntityTypes_HtmlTemplateFactory() {
  }

  public TemplateComponent create() {
    return new EntityTypes_HtmlTemplateComponent();
  }

  /**
   * Passes parent, element name and factory parameters straight to the matching component
   * constructor.
   */
  public TemplateComponent create(TemplateComponent parent, String elementName, Map<String, Object> factoryParameters) {
    return new EntityTypes_HtmlTemplateComponent(parent, elementName, factoryParameters);
  }
}
