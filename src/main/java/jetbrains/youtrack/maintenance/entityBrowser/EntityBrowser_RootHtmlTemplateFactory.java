/*
 * Creates entity browser root template components, either standalone or attached to a parent with
 * an element name and parameters.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class EntityBrowser_RootHtmlTemplateFactory implements ITemplateFactory {

  public EntityBrowser_RootHtmlTemplateFactory() {
  }

  public TemplateComponent create() {
    return new EntityBrowser_RootHtmlTemplateComponent();
  }

  /**
   * Passes parent, element name and factory parameters straight to the matching component
   * constructor.
   */
  public TemplateComponent create(TemplateComponent parent, String elementName, Map<String, Object> factoryParameters) {
    return new EntityBrowser_RootHtmlTemplateComponent(parent, elementName, factoryParameters);
  }
}
