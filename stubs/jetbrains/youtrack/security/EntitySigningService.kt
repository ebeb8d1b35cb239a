// Stand-in for the host's signing of links: a sign names a user and an entity until it expires, and
// carries an HMAC of that under a key made at random when the program starts.
package jetbrains.youtrack.security

import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.api.misc.SignatureDuration
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class MalformedSignatureException(message: String) : RuntimeException(message)

class SignInfo(val user: XdUser)

class EntitySigningService {
    private val key = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "HmacSHA256")

    fun newSign(user: XdUser, entity: XdEntity, duration: SignatureDuration): String {
        val payload = "${user.xdId}:${entity.xdId}:${System.currentTimeMillis() + duration.millis}"
        return encode(payload.toByteArray()) + "." + encode(mac(payload))
    }

    /** The user a valid, unexpired sign for an entity of the type names. */
    fun parseSign(sign: String, type: XdEntityType<*>): SignInfo {
        val parts = sign.split('.')
        val payload = try {
            if (parts.size != 2) null else String(decoder.decode(parts[0])).takeIf { MessageDigest.isEqual(mac(it), decoder.decode(parts[1])) }
        } catch (e: IllegalArgumentException) {
            null
        } ?: throw MalformedSignatureException("The sign is not valid")
        val (userId, entityId, expires) = payload.split(':')
        if (expires.toLong() < System.currentTimeMillis()) throw MalformedSignatureException("The sign has expired")
        val store = FileEntityStore.instance
        val entity = store.entity(PersistentEntityId.parse(entityId))
        if (entity.isRemoved || entity.type != type.entityType) throw MalformedSignatureException("The sign is not for a ${type.entityType}")
        val user = store.entity(PersistentEntityId.parse(userId))
        if (user.isRemoved || user.type != XdUser.entityType) throw MalformedSignatureException("The signed user is gone")
        return SignInfo(XdUser.wrap(user))
    }

    private fun mac(payload: String): ByteArray = Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(payload.toByteArray())

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private val decoder = Base64.getUrlDecoder()
}

val entitySigningService = EntitySigningService()
