/*
 * Keeps access and refresh tokens and the access token's expiry time in a Preferences DataStore.
 * Getters read one snapshot with first(). Save and clear change all their keys in a single edit,
 * so a token and its expiry are stored or removed together.
 */
package ru.tormevia.buhotchet.data.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.tokenDataStore by preferencesDataStore(name = "buh_tokens")

/**
 * Кэш токенов в DataStore.
 * access_expires_at храним по wall-clock: если приложение было в фоне дольше срока жизни токена,
 * isAccessFresh => false.
 */
class TokenStore(private val context: Context) {

    // Emits the access token again after every DataStore change, and null once it is cleared.
    val accessTokenFlow: Flow<String?> =
        context.tokenDataStore.data.map { it[KEY_ACCESS] }

    suspend fun accessToken(): String? {
        val prefs = context.tokenDataStore.data.first()
        return prefs[KEY_ACCESS]
    }

    suspend fun refreshToken(): String? {
        val prefs = context.tokenDataStore.data.first()
        return prefs[KEY_REFRESH]
    }

    // With expiresAt 100_000 and nowMs 70_000 the margin is exactly 30_000, so the result is
    // false. A missing expiry or a blank token also gives false.
    suspend fun isAccessFresh(nowMs: Long = System.currentTimeMillis()): Boolean {
        val prefs = context.tokenDataStore.data.first()
        val expiresAt = prefs[KEY_ACCESS_EXPIRES_AT] ?: return false
        // Токен считается свежим, если до истечения осталось больше 30 секунд
        return !prefs[KEY_ACCESS].isNullOrBlank() && (expiresAt - nowMs) > 30_000
    }

    suspend fun save(
        accessToken: String,
        refreshToken: String?,
        expiresInSeconds: Int,
        nowMs: Long = System.currentTimeMillis()
    ) {
        context.tokenDataStore.edit { prefs ->
            prefs[KEY_ACCESS] = accessToken
            // A null refresh token leaves any stored one unchanged.
            refreshToken?.let { prefs[KEY_REFRESH] = it }
            // The 1000L makes this Long arithmetic: 3600 seconds at nowMs 0 stores 3_600_000.
            prefs[KEY_ACCESS_EXPIRES_AT] = nowMs + expiresInSeconds * 1000L
        }
    }

    suspend fun clear() {
        context.tokenDataStore.edit { prefs ->
            prefs.remove(KEY_ACCESS)
            prefs.remove(KEY_REFRESH)
            prefs.remove(KEY_ACCESS_EXPIRES_AT)
        }
    }

    companion object {
        val KEY_ACCESS = stringPreferencesKey("access_token")
        val KEY_REFRESH = stringPreferencesKey("refresh_token")
        val KEY_ACCESS_EXPIRES_AT = longPreferencesKey("access_expires_at")
    }
}
