package ru.tormevia.buhotchet.data.auth

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * PKCE-пара для OAuth 2.0 Authorization Code Flow.
 *
 * - verifier  → отправляется на сервер при обмене кода.
 * - challenge → отправляется при старте OAuth (S256 от verifier).
 *
 * Использование:
 *   val pkce = PkceCodes.generate()
 *   // pkce.verifier хранить до обмена кода
 *   // pkce.challenge передавать при старте OAuth
 */
data class PkceCodes(
    val verifier: String,
    val challenge: String,
) {
    companion object {
        fun generate(): PkceCodes {
            val verifier = randomVerifier()
            val challenge = s256(verifier)
            return PkceCodes(verifier = verifier, challenge = challenge)
        }

        /** 43 URL-safe base64 символа без паддинга (32 случайных байта). */
        private fun randomVerifier(): String {
            val bytes = ByteArray(32)
            SecureRandom().nextBytes(bytes)
            // 32 random bytes encode to 43 characters. The URL-safe alphabet without padding or
            // line breaks keeps the value usable in URLs.
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }

        private fun s256(verifier: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(verifier.toByteArray(Charsets.US_ASCII))
            // The 32-byte digest also yields 43 characters.
            return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
    }
}
