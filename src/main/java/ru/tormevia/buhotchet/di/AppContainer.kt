/*
 * Builds the app's shared objects once: a TokenStore, an OkHttp client, a Retrofit instance over
 * BuildConfig.API_BASE_URL, the three API interfaces and an AuthRepository over AuthApi and the
 * TokenStore. Every API call passes through the client's interceptor, which adds a bearer token
 * and, when the token is stale, refreshes it first. The interceptor reads authRepository only when
 * a request runs, so declaring the repository after the client works, because no request is made
 * during construction.
 */
package ru.tormevia.buhotchet.di

import android.content.Context
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create
import ru.tormevia.buhotchet.BuildConfig
import ru.tormevia.buhotchet.data.api.AuthApi
import ru.tormevia.buhotchet.data.api.OrgsApi
import ru.tormevia.buhotchet.data.api.ReportsApi
import ru.tormevia.buhotchet.data.auth.AuthRepository
import ru.tormevia.buhotchet.data.auth.TokenStore

/**
 * Зависимости приложения: HTTP-клиент, API бэкенда, хранилище токенов и репозиторий авторизации.
 */
class AppContainer(context: Context) {
    val tokenStore = TokenStore(context)

    // One refresh at a time: a rotated refresh token is good for one call only.
    private val refreshLock = Mutex()

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            // OkHttp interceptors are synchronous, so the suspending token calls are bridged with
            // runBlocking on the calling thread.
            val access = runBlocking {
                // The refresh call itself runs inside the lock and must not wait for a refresh.
                if (request.url.encodedPath == "/v1/auth/refresh") tokenStore.accessToken()
                else refreshLock.withLock {
                    // Freshness is checked again inside the lock, so a request that waited behind
                    // another request's refresh finds the new token and does not refresh a second
                    // time.
                    if (!tokenStore.isAccessFresh()) authRepository.refreshAccessToken()
                    tokenStore.accessToken()
                }
            }
            // With no stored token, as when signed out, the request goes out without an
            // Authorization header.
            chain.proceed(
                if (access == null) request
                else request.newBuilder().header("Authorization", "Bearer $access").build()
            )
        }
        .build()

    /**
     * ignoreUnknownKeys lets a response carry fields the DTOs lack without failing to decode.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(httpClient)
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()

    /**
     * All three APIs share httpClient, so each of their calls gets the token handling above.
     */
    val authApi: AuthApi = retrofit.create()
    val orgsApi: OrgsApi = retrofit.create()
    val reportsApi: ReportsApi = retrofit.create()

    val authRepository = AuthRepository(authApi, tokenStore)
}
