package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

/**
 * Creates EntityBrowser_RootHtmlTemplateComponent instances, either standalone or attached to a
 * parent under a given element name.
 */
public class EntityBrowser_RootHtmlTemplateFactory implements ITemplateFactory {

  public EntityBrowser_RootHtmlTemplateFactory() {
  }

  public TemplateComponent create() {
    EntityBrowser_RootHtmlTemplateComponent component = new EntityBrowser_RootHtmlTemplateComponent();
    return component;
  }

  public TemplateComponent create(TemplateComponent parent, String elementName, Map<String, Object> factoryParameters) {
    EntityBrowser_RootHtmlTemplateComponent component = new EntityBrowser_RootHtmlTemplateComponent(parent, elementName, factoryParameters);
    return component;
  }
}
