// Stand-in for the usage-statistics library's anonymizer: the SHA-256 hash of salt and value, in hex.
package com.jetbrains.fus.reporting.anonymization

import java.security.MessageDigest

object AnonymizerUtil {
    @JvmStatic
    fun anonymize(salt: ByteArray, data: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(salt)
        return digest.digest(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
