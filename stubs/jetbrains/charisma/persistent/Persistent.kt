// Stand-in for the host's persistent services: disk space, text index and application metadata.
package jetbrains.charisma.persistent

import jetbrains.charisma.maintenance.DiskSpaceManagement
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdStringProp
import java.util.Locale
import java.util.UUID

val diskSpaceManagement = DiskSpaceManagement()

/** The stand-in host keeps no text index, so its store is empty. */
class TextIndexManager {
    val storeSize: Long get() = 0L
}

val textIndexManager = TextIndexManager()

class XdApplicationMetaData(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdApplicationMetaData>("ApplicationMetaData", LegacyStoreContainer)

    var localeTag by xdStringProp()

    val locale: Locale get() = localeTag?.let { Locale.forLanguageTag(it) } ?: Locale.ENGLISH

    /** The installation's secret salt, made at random on first use and kept. */
    val salt: String get() = entity.getProperty("salt") as String? ?: UUID.randomUUID().toString().also { entity.setProperty("salt", it) }

    /** The installation's id, made at random on first use and kept. */
    val uuid: String get() = entity.getProperty("uuid") as String? ?: UUID.randomUUID().toString().also { entity.setProperty("uuid", it) }
}

val xdApplicationMetaData: XdApplicationMetaData get() = XdApplicationMetaData.get()
