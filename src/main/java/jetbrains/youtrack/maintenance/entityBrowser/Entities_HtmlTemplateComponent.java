/*
 * Renders one table row that lists every entity of the type named by the "entityType" template
 * parameter, showing each entity's id, properties and links. onEnter loads all entities of that
 * type from the persistent store's current transaction into the shared `entities` field, and
 * renderTemplate and delete both read that field, so onEnter must run before either of them. The
 * row's body is emitted only when the parent EntityTypes component reports the type as loaded;
 * otherwise the row stays empty. Users with admin-update permission get a Delete link per entity,
 * and the "methodCall_delete" event handler routes to delete. delete removes the entity and then
 * asks for this row to be refreshed.
 */
package jetbrains.youtrack.maintenance.entityBrowser;

import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.Map;

import jetbrains.charisma.persistence.user.CurrentUserProvider;
import jetbrains.charisma.persistence.user.UserImpl;
import jetbrains.exodus.database.TransientEntityStore;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.entitystore.EntityId;
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException;
import jetbrains.exodus.entitystore.PersistentEntityId;
import jetbrains.exodus.entitystore.PersistentEntityStore;
import jetbrains.mps.internal.collections.runtime.SetSequence;
import jetbrains.mps.webr.htmlComponent.runtime.HtmlComponentUtil;
import jetbrains.mps.webr.runtime.component.BaseHtmlTemplate;
import jetbrains.mps.webr.runtime.component.HtmlTemplate;
import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.templateComponent.InlineClassIdMap;
import jetbrains.mps.webr.runtime.templateComponent.TemplateActionController;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateEventHandler;
import jetbrains.mps.webr.runtime.templateComponent.Widget;
import jetbrains.mps.webr.runtime.util.ParameterUtil;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.core.security.Permission;

import webr.framework.controller.ControllerOperations;
import webr.framework.function.HtmlStringUtil;
import webr.framework.textBuilder.TBuilderContext;

public class Entities_HtmlTemplateComponent extends TemplateComponent {
  /**
   * All entities of the current "entityType", reassigned on every onEnter. The render loop and
   * delete both rely on it, and delete also takes its entity type id from the first element.
   */
  private Iterable<Entity> entities;

  public Entities_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(null, parentTemplateComponent, templateName, templateParameters);
  }

  public Entities_HtmlTemplateComponent(TemplateComponent parentTemplateComponent, String templateName) {
    super(null, parentTemplateComponent, templateName);
  }

  public Entities_HtmlTemplateComponent(TemplateActionController templateActionController, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, null, templateName, templateParameters);
  }

  public Entities_HtmlTemplateComponent(TemplateActionController templateActionController, TemplateComponent parentTemplateComponent, String templateName, Map<String, Object> templateParameters) {
    super(templateActionController, parentTemplateComponent, templateName, templateParameters);
  }

  /**
   * With no parent or controller, the template name defaults to "Entities"; the no-argument
   * constructor below does the same.
   */
  public Entities_HtmlTemplateComponent(Map<String, Object> templateParameters) {
    super(null, null, "Entities", templateParameters);
  }

  public Entities_HtmlTemplateComponent() {
    super(null, null, "Entities");
  }

  @Override
  protected void initEventHandlers() {
    // The handler reads the "__param__localId" event parameter as a Long and unboxes it into
    // delete's long argument, so the request must carry that parameter.
    addEventHandler(new TemplateEventHandler(getEventPath("methodCall_delete")) {
      @Override
      public void handle() {
        Entities_HtmlTemplateComponent.this.delete((Long) ControllerOperations.getEventParameter("__param__localId", Long.class));
      }
    });
  }

  @Override
  protected void onEnter() {
    // Looks entities up by the type name string in the current transaction, so each entry into the
    // component sees the store's state at that moment.
    entities = ((PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore")).getCurrentTransaction().getAll((String) getTemplateParameters().get("entityType"));
  }

  @Override
  protected void renderTemplate(Map<String, Object> rootMap, TBuilderContext builderContext) {
    // The element id is built from "entities" plus the type name, so each type's row gets its own
    // id. It is registered as the refresh id, which lets a refresh re-render just this row. If
    // tryRenderHidden handles the render, nothing more is written.
    String id = ParameterUtil.getParameterString("entities", ((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")));
    setRefreshElementId(id);
    if (tryRenderHidden(rootMap, builderContext, id)) {
      return;
    }
    builderContext.appendIndent();
    builderContext.append("<tr id=\"");
    builderContext.append(HtmlStringUtil.html(builderContext.checkId("entities", ((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType")))));
    builderContext.append("\" class=\"");
    builderContext.append(InlineClassIdMap.getInstance().
      getId("Entities_4w03nl_a1a0"));
    builderContext.append("\">");
    builderContext.appendNewLine();
    builderContext.increaseIndent();
    // The cast requires the parent to be an EntityTypes_HtmlTemplateComponent. The table is drawn
    // only if the parent's loaded-types set contains this type; for any other type the output is
    // just the empty opening and closing <tr>.
    if (SetSequence.fromSet(EntityTypes_HtmlTemplateComponent.get$LoadedTypes(((EntityTypes_HtmlTemplateComponent) ((Entities_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).getParentTemplateComponent()))).contains((String) builderContext.getCurrentTemplateComponent().getTemplateParameters().get("entityType"))) {
      builderContext.appendIndent();
      builderContext.append("<td colspan=\"2\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<table border=\"1\">");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<thead>");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<tr>");
      builderContext.appendNewLine();
      builderContext.increaseIndent();
      builderContext.appendIndent();
      builderContext.append("<td>Id</td>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<td>Properties</td>");
      builderContext.appendNewLine();
      builderContext.appendIndent();
      builderContext.append("<td>Links</td>");
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</tr>");
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</thead>");
      builderContext.appendNewLine();
      // One table row per entity. Its element id comes from checkId("er", entity), so each row's
      // id is tied to its entity.
      for (final Entity entity : entities) {
        builderContext.appendIndent();
        builderContext.append("<tr id=\"");
        builderContext.append(HtmlStringUtil.html(builderContext.checkId("er", entity)));
        builderContext.append("\">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        builderContext.append("<td>");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        // The anchor is named after the entity id string, and the same escaped id is then printed
        // as the cell's visible text.
        builderContext.append("<a name=\"");
        builderContext.append(HtmlStringUtil.html(entity.getId().toString()));
        builderContext.append("\"></a>");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append(HtmlStringUtil.html(entity.getId().toString()));
        builderContext.appendNewLine();
        // The current user is fetched twice, once to get the UserImpl and once as the permission
        // subject. The Delete link appears only with ADMIN_UPDATE_APP, which is a stricter check
        // than the read permission that gates the page.
        if (((UserImpl) DnqUtils.getPersistentClassInstance(((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get(), "User")).hasPermission(Permission.ADMIN_UPDATE_APP, ((CurrentUserProvider) ServiceLocator.getBean("currentUser")).get())) {
          builderContext.appendIndent();
          builderContext.append("<a");
          builderContext.append(" cn=\"");
          // cn carries the ref path of "deleteEntity", and p0 carries the entity's local id
          // converted to text by typeConvertManager. Only the local id is sent, so the type has to
          // be recovered on the server side, which delete does from `entities`.
          builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("deleteEntity"));
          builderContext.append("\"");
          builderContext.append(" p0=\"");
          builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(Long.valueOf(entity.getId().getLocalId()))));
          builderContext.append("\"");
          HtmlComponentUtil.addTemplateParamAttributes(builderContext);
          builderContext.append(" id=\"");
          // The element id combines the labeled input name with the local id, so every entity's
          // Delete link gets a distinct id.
          builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().
            getFullLabeledInputName("deleteEntity"), entity.getId().getLocalId())));
          builderContext.append("\"");
          builderContext.append(" href=\"javascript:void(0)\">Delete</a>");
          builderContext.appendNewLine();
        }
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</td>");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append("<td>");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        builderContext.append("<table border=\"1\">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        // Lists every property name the entity reports, one nested row per name, with the name
        // HTML-escaped.
        for (String propertyName : entity.getPropertyNames()) {
          builderContext.appendIndent();
          builderContext.append("<tr>");
          builderContext.appendNewLine();
          builderContext.increaseIndent();
          builderContext.appendIndent();
          builderContext.append("<td>");
          builderContext.append(HtmlStringUtil.html(propertyName));
          builderContext.append("</td>");
          builderContext.appendNewLine();
          builderContext.appendIndent();
          builderContext.append("<td>[");
          // Any name whose lower-case form contains "password" has its value replaced. For
          // example, "userPassword" renders as "[<hidden>]" once escaped. The brackets keep an
          // empty value visible as "[]".
          builderContext.append(HtmlStringUtil.html((propertyName.toLowerCase().contains("password") ? "<hidden>" : entity.getProperty(propertyName))));
          builderContext.append("]</td>");
          builderContext.appendNewLine();
          builderContext.decreaseIndent();
          builderContext.appendIndent();
          builderContext.append("</tr>");
          builderContext.appendNewLine();
        }
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</table>");
        builderContext.appendNewLine();
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</td>");
        builderContext.appendNewLine();
        builderContext.appendIndent();
        builderContext.append("<td>");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        builderContext.appendIndent();
        builderContext.append("<table border=\"1\">");
        builderContext.appendNewLine();
        builderContext.increaseIndent();
        // For each link name there is one nested row, whose second cell holds a table of every
        // target entity under that name.
        for (final String linkName : entity.getLinkNames()) {
          builderContext.appendIndent();
          builderContext.append("<tr>");
          builderContext.appendNewLine();
          builderContext.increaseIndent();
          builderContext.appendIndent();
          builderContext.append("<td>");
          builderContext.append(HtmlStringUtil.html(linkName));
          builderContext.append("</td>");
          builderContext.appendNewLine();
          builderContext.appendIndent();
          builderContext.append("<td>");
          builderContext.appendNewLine();
          builderContext.increaseIndent();
          builderContext.appendIndent();
          builderContext.append("<table>");
          builderContext.appendNewLine();
          builderContext.increaseIndent();
          for (final Entity link : entity.getLinks(linkName)) {
            builderContext.appendIndent();
            builderContext.append("<tr>");
            builderContext.appendNewLine();
            builderContext.increaseIndent();
            builderContext.appendIndent();
            builderContext.append("<td><a");
            builderContext.append(" cn=\"");
            // The "go" link passes five parameters: p0 the source entity, p1 the link name, p2 the
            // target entity, p3 the target's type and p4 the target id string. Each is converted
            // by typeConvertManager and then HTML-escaped.
            builderContext.append(builderContext.getCurrentTemplateComponent().getRefPath("go"));
            builderContext.append("\"");
            builderContext.append(" p0=\"");
            builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(entity)));
            builderContext.append("\"");
            builderContext.append(" p1=\"");
            builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(linkName)));
            builderContext.append("\"");
            builderContext.append(" p2=\"");
            builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(link)));
            builderContext.append("\"");
            builderContext.append(" p3=\"");
            builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(link.getType())));
            builderContext.append("\"");
            builderContext.append(" p4=\"");
            builderContext.append(HtmlStringUtil.html(((TypeConvertManager) ServiceLocator.getBean("typeConvertManager")).toString(link.
              getId().toString())));
            builderContext.append("\"");
            HtmlComponentUtil.addTemplateParamAttributes(builderContext);
            builderContext.append(" id=\"");
            // Builds the id from the same five values, so two links differ in id whenever any of
            // those values differ.
            builderContext.append(HtmlStringUtil.html(builderContext.checkId("id", builderContext.getCurrentTemplateComponent().
              getFullLabeledInputName("go"), entity, linkName, link, link.getType(), link.getId().toString())));
            builderContext.append("\"");
            builderContext.append(" href=\"javascript:void(0)\">");
            // The visible link text is the target type, a space and the target id, for example
            // "Issue 12".
            builderContext.append(HtmlStringUtil.html(link.getType()));
            builderContext.append(" ");
            builderContext.append(HtmlStringUtil.html(link.getId().toString()));
            builderContext.append("");
            // Each target is checked against the store, and a red "Broken" marker is appended when
            // the entity it points to has been removed.
            if (((Entities_HtmlTemplateComponent) builderContext.getCurrentTemplateComponent()).isBrokenLink(link)) {
              builderContext.append("<strong style=\"color: red\">Broken</strong>");
            }
            builderContext.append("</a></td>");
            builderContext.appendNewLine();
            builderContext.decreaseIndent();
            builderContext.appendIndent();
            builderContext.append("</tr>");
            builderContext.appendNewLine();
          }
          builderContext.decreaseIndent();
          builderContext.appendIndent();
          builderContext.append("</table>");
          builderContext.appendNewLine();
          builderContext.decreaseIndent();
          builderContext.appendIndent();
          builderContext.append("</td>");
          builderContext.appendNewLine();
          builderContext.decreaseIndent();
          builderContext.appendIndent();
          builderContext.append("</tr>");
          builderContext.appendNewLine();
        }
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</table>");
        builderContext.appendNewLine();
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</td>");
        builderContext.appendNewLine();
        builderContext.decreaseIndent();
        builderContext.appendIndent();
        builderContext.append("</tr>");
        builderContext.appendNewLine();
      }
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</table>");
      builderContext.appendNewLine();
      builderContext.decreaseIndent();
      builderContext.appendIndent();
      builderContext.append("</td>");
      builderContext.appendNewLine();
    }
    builderContext.decreaseIndent();
    builderContext.appendIndent();
    builderContext.append("</tr>");
    builderContext.appendNewLine();
  }

  public void delete(long localId) {
    // Rebuilds a full id from the type id of the first loaded entity plus the given local id. For
    // example, type id 5 and localId 42 address entity 42 of type 5. This assumes `entities` is
    // non-empty and that every entity in it shares one type.
    EntityId id = new PersistentEntityId(QueryOperations.getFirst(entities).getId().getTypeId(), localId);
    // The removal goes through the transient store's thread session, not the persistent
    // transaction that onEnter read from.
    EntityOperations.remove(((TransientEntityStore) ServiceLocator.getBean("transientEntityStore")).getThreadSession().getEntity(id));
    // Queues a refresh of this component, which uses the refresh id set in renderTemplate, then a
    // "Entity removed" info message with duration argument 2000.
    Widget.addCommandResponseSafe(Entities_HtmlTemplateComponent.this, HtmlTemplate.refresh(Entities_HtmlTemplateComponent.this));
    Widget.addCommandResponseSafe(Entities_HtmlTemplateComponent.this, BaseHtmlTemplate.showInfoMessage(Entities_HtmlTemplateComponent.this, "Entity removed", 2000));
  }

  /**
   * Re-reads the link target by id in the current transaction. An EntityRemovedInDatabaseException
   * marks the link as broken (true), and any other exception propagates to the caller.
   */
  public boolean isBrokenLink(Entity link) {
    try {
      ((PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore")).getCurrentTransaction().getEntity(link.getId());
      return false;
    } catch (EntityRemovedInDatabaseException e) {
      return true;
    }
  }
}
