package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.maintenance.rest.OnlineUsers
import jetbrains.youtrack.maintenance.rest.Telemetry
import jetbrains.youtrack.maintenance.rest.TelemetryResource

/**
 * Registers the REST documentation for the Telemetry and OnlineUsers entities and the Telemetry
 * resource. As a function object it can be passed anywhere a (GapDocContainer) -> Unit is
 * expected, and each call writes into the container it is given.
 */
internal object TelemetryRestDocContainer : (GapDocContainer) -> Unit {
  override fun invoke(container: GapDocContainer) {
    container.entity<Telemetry> {
      doc(telemetryEntityDoc)
      // The first Telemetry property gets only a doc string, with no primary or readOnly flag,
      // unlike properties 1 to 23.
      property(telemetryProp0Prop) {
        doc(telemetryProp0Doc)
      }
      // Properties 1 to 23 each set primary, readOnly and doc from their own values, so a new
      // property needs all three values to match the rest.
      property(telemetryProp1Prop) {
        primary(telemetryProp1Primary)
        readOnly(telemetryProp1ReadOnly)
        doc(telemetryProp1Doc)
      }
      property(telemetryProp2Prop) {
        primary(telemetryProp2Primary)
        readOnly(telemetryProp2ReadOnly)
        doc(telemetryProp2Doc)
      }
      property(telemetryProp3Prop) {
        primary(telemetryProp3Primary)
        readOnly(telemetryProp3ReadOnly)
        doc(telemetryProp3Doc)
      }
      property(telemetryProp4Prop) {
        primary(telemetryProp4Primary)
        readOnly(telemetryProp4ReadOnly)
        doc(telemetryProp4Doc)
      }
      property(telemetryProp5Prop) {
        primary(telemetryProp5Primary)
        readOnly(telemetryProp5ReadOnly)
        doc(telemetryProp5Doc)
      }
      property(telemetryProp6Prop) {
        primary(telemetryProp6Primary)
        readOnly(telemetryProp6ReadOnly)
        doc(telemetryProp6Doc)
      }
      property(telemetryProp7Prop) {
        primary(telemetryProp7Primary)
        readOnly(telemetryProp7ReadOnly)
        doc(telemetryProp7Doc)
      }
      property(telemetryProp8Prop) {
        primary(telemetryProp8Primary)
        readOnly(telemetryProp8ReadOnly)
        doc(telemetryProp8Doc)
      }
      property(telemetryProp9Prop) {
        primary(telemetryProp9Primary)
        readOnly(telemetryProp9ReadOnly)
        doc(telemetryProp9Doc)
      }
      property(telemetryProp10Prop) {
        primary(telemetryProp10Primary)
        readOnly(telemetryProp10ReadOnly)
        doc(telemetryProp10Doc)
      }
      property(telemetryProp11Prop) {
        primary(telemetryProp11Primary)
        readOnly(telemetryProp11ReadOnly)
        doc(telemetryProp11Doc)
      }
      property(telemetryProp12Prop) {
        primary(telemetryProp12Primary)
        readOnly(telemetryProp12ReadOnly)
        doc(telemetryProp12Doc)
      }
      property(telemetryProp13Prop) {
        primary(telemetryProp13Primary)
        readOnly(telemetryProp13ReadOnly)
        doc(telemetryProp13Doc)
      }
      property(telemetryProp14Prop) {
        primary(telemetryProp14Primary)
        readOnly(telemetryProp14ReadOnly)
        doc(telemetryProp14Doc)
      }
      property(telemetryProp15Prop) {
        primary(telemetryProp15Primary)
        readOnly(telemetryProp15ReadOnly)
        doc(telemetryProp15Doc)
      }
      property(telemetryProp16Prop) {
        primary(telemetryProp16Primary)
        readOnly(telemetryProp16ReadOnly)
        doc(telemetryProp16Doc)
      }
      property(telemetryProp17Prop) {
        primary(telemetryProp17Primary)
        readOnly(telemetryProp17ReadOnly)
        doc(telemetryProp17Doc)
      }
      property(telemetryProp18Prop) {
        primary(telemetryProp18Primary)
        readOnly(telemetryProp18ReadOnly)
        doc(telemetryProp18Doc)
      }
      property(telemetryProp19Prop) {
        primary(telemetryProp19Primary)
        readOnly(telemetryProp19ReadOnly)
        doc(telemetryProp19Doc)
      }
      property(telemetryProp20Prop) {
        primary(telemetryProp20Primary)
        readOnly(telemetryProp20ReadOnly)
        doc(telemetryProp20Doc)
      }
      property(telemetryProp21Prop) {
        primary(telemetryProp21Primary)
        readOnly(telemetryProp21ReadOnly)
        doc(telemetryProp21Doc)
      }
      property(telemetryProp22Prop) {
        primary(telemetryProp22Primary)
        readOnly(telemetryProp22ReadOnly)
        doc(telemetryProp22Doc)
      }
      property(telemetryProp23Prop) {
        primary(telemetryProp23Primary)
        readOnly(telemetryProp23ReadOnly)
        doc(telemetryProp23Doc)
      }
    }
    container.entity<OnlineUsers> {
      doc(onlineUsersEntityDoc)
      // As with Telemetry, the first OnlineUsers property carries only a doc string.
      property(onlineUsersProp0Prop) {
        doc(onlineUsersProp0Doc)
      }
      // This property sets primary but never readOnly.
      property(onlineUsersProp1Prop) {
        primary(onlineUsersProp1Primary)
        doc(onlineUsersProp1Doc)
      }
    }
    // The resource is keyed on the Telemetry entity documented above. Its GET documentation is
    // built from this same container.
    container.resource<Telemetry, TelemetryResource> {
      doc(telemetryResourceDoc)
      title(telemetryResourceTitle)
      get(telemetryResourceGet(container))
    }
  }
}
