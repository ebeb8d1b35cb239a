// Stand-in for the host's persistent services: disk space, text index and application metadata
// (its uuid, salt and first-run time are made with the store).
package jetbrains.charisma.persistent

import jetbrains.charisma.maintenance.DiskSpaceManagement
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.UUID

val diskSpaceManagement = DiskSpaceManagement()

/** The stand-in host keeps no text index, so its store is empty. */
class TextIndexManager {
    val storeSize: Long get() = 0L
}

val textIndexManager = TextIndexManager()

class XdApplicationMetaData(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdApplicationMetaData>("ApplicationMetaData", LegacyStoreContainer) {
        /** The installation's identity, made once with the store. */
        override fun XdApplicationMetaData.initSingleton() {
            uuid = UUID.randomUUID().toString()
            salt = Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
            firstRunDateTime = System.currentTimeMillis()
        }
    }

    var localeTag by xdStringProp()
    var uuid by xdRequiredStringProp()
    var salt by xdRequiredStringProp()
    var firstRunDateTime by xdLongProp()
    var rtlEnabled by xdBooleanProp()
    var globalBannerEnabled by xdBooleanProp()
    var globalBanner by xdStringProp()
    var defaultTimeZoneId by xdStringProp()

    val locale: Locale get() = localeTag?.let { Locale.forLanguageTag(it) } ?: Locale.ENGLISH
}

val xdApplicationMetaData: XdApplicationMetaData get() = XdApplicationMetaData.get()
