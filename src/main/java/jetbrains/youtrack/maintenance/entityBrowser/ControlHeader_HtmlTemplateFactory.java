/*
 * Creates ControlHeader_HtmlTemplateComponent instances for the template framework, either as a
 * root named "ControlHeader" or under a parent with the given name and parameters, passed through
 * unchanged.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import java.util.Map;

import jetbrains.mps.webr.runtime.templateComponent.ITemplateFactory;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

public class ControlHeader_HtmlTemplateFactory implements ITemplateFactory {
  public TemplateComponent create() {
    return new ControlHeader_HtmlTemplateComponent();
  }

  public TemplateComponent create(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParams) {
    return new ControlHeader_HtmlTemplateComponent(parentTemplateComponent, templateName, templateParams);
  }
}
