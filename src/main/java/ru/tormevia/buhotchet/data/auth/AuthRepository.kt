package ru.tormevia.buhotchet.data.auth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import retrofit2.HttpException
import ru.tormevia.buhotchet.data.api.AuthApi
import ru.tormevia.buhotchet.data.api.dto.DevLoginRequestDto
import ru.tormevia.buhotchet.data.api.dto.DeviceInfoDto
import ru.tormevia.buhotchet.data.api.dto.OAuthExchangeRequestDto
import ru.tormevia.buhotchet.data.api.dto.OAuthStartResponseDto
import ru.tormevia.buhotchet.data.api.dto.RefreshRequestDto

/**
 * Управляет полным жизненным циклом аутентификации:
 * PKCE OAuth Flow, dev-вход для разработки, обновление и выход.
 *
 * PKCE flow:
 * 1. [startYandexOAuth] — генерирует верификатор+challenge, начинает авторизацию на сервере.
 * 2. [completeOAuth] — обменивает код на токены, сохраняет их и сбрасывает верификатор.
 */
class AuthRepository(
    private val authApi: AuthApi,
    private val tokenStore: TokenStore,
) {
    /** Потребляемый PKCE-верификатор (один на сессию OAuth). */
    @Volatile private var pendingVerifier: String? = null

    /**
     * True whenever an access token is stored, even if it has already expired.
     */
    val isAuthenticated: Flow<Boolean> = tokenStore.accessTokenFlow.map { it != null }

    /**
     * Начинает OAuth-flow.
     *
     * Генерирует PKCE-пару, сохраняет верификатор и возвращает ответ сервера.
     * Токены ещё не выданы — они появятся только после
     * завершения [completeOAuth].
     */
    suspend fun startYandexOAuth(): OAuthStartResponseDto {
        val pkce = PkceCodes.generate()
        // This overwrites any earlier verifier, so only the most recently started flow can be
        // completed.
        pendingVerifier = pkce.verifier
        return authApi.oauthStart(
            provider = "yandex",
            codeChallenge = pkce.challenge,
        )
    }

    /**
     * Завершает OAuth-flow: обменивает [code]/[state] на токены.
     *
     * Использует верификатор, сохранённый при предыдущем [startYandexOAuth].
     */
    suspend fun completeOAuth(code: String, state: String, deviceInfo: DeviceInfoDto? = null) {
        // Throws IllegalStateException if no flow was started or the verifier was already
        // consumed.
        val verifier = pendingVerifier
            ?: error("PKCE verifier отсутствует — startYandexOAuth() не был вызван")

        val tokens = authApi.oauthExchange(
            provider = "yandex",
            body = OAuthExchangeRequestDto(
                code = code,
                state = state,
                codeVerifier = verifier,
                deviceInfo = deviceInfo,
            ),
        )

        tokenStore.save(
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken,
            expiresInSeconds = tokens.expiresIn,
        )
        // Cleared only after the tokens are saved; if the exchange or save throws, the verifier
        // stays and the call can be retried.
        pendingVerifier = null
    }

    /**
     * Обновляет access-токен по refresh-токену.
     * При ответе 401 сохранённые токены удаляются.
     *
     * @return true если обновление прошло успешно.
     */
    suspend fun refreshAccessToken(): Boolean {
        // With no stored refresh token this returns false without any network call.
        val refreshToken = tokenStore.refreshToken() ?: return false
        return try {
            val tokens = authApi.refresh(RefreshRequestDto(refreshToken))
            tokenStore.save(
                accessToken = tokens.accessToken,
                refreshToken = tokens.refreshToken,
                expiresInSeconds = tokens.expiresIn,
            )
            true
        } catch (ex: HttpException) {
            // Only a 401 drops the stored tokens; other HTTP errors keep them for a later retry.
            // Non-HTTP exceptions are not caught and propagate.
            if (ex.code() == 401) {
                tokenStore.clear()
            }
            false
        }
    }

    suspend fun logout() {
        // A failed server logout is ignored so the local tokens are cleared regardless.
        runCatching { authApi.logout() }
        tokenStore.clear()
    }

    suspend fun devLogin(email: String): Boolean {
        return try {
            val tokens = authApi.devLogin(DevLoginRequestDto(email, "Android dev"))

            tokenStore.save(
                accessToken = tokens.accessToken,
                refreshToken = tokens.refreshToken,
                expiresInSeconds = tokens.expiresIn,
            )
            true
        } catch (ex: HttpException) {
            false
        }
    }
}
