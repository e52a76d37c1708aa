/*
 * Declares the Retrofit suspend endpoints for sign-in: an OAuth start and exchange pair keyed by
 * the same provider path segment, a dev login, token refresh, logout and the current-user query.
 * Most of them return a TokenResponseDto.
 */
package ru.tormevia.buhotchet.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.tormevia.buhotchet.data.api.dto.DevLoginRequestDto
import ru.tormevia.buhotchet.data.api.dto.MeDto
import ru.tormevia.buhotchet.data.api.dto.OAuthExchangeRequestDto
import ru.tormevia.buhotchet.data.api.dto.OAuthStartResponseDto
import ru.tormevia.buhotchet.data.api.dto.RefreshRequestDto
import ru.tormevia.buhotchet.data.api.dto.TokenResponseDto

interface AuthApi {
    /**
     * The query parameters follow PKCE; the challenge must be derived by the S256 default unless
     * the caller passes another method.
     */
    @GET("/v1/auth/oauth/{provider}/start")
    suspend fun oauthStart(
        @Path("provider") provider: String,
        @Query("mode") mode: String = "mobile",
        @Query("code_challenge") codeChallenge: String,
        @Query("code_challenge_method") codeChallengeMethod: String = "S256",
    ): OAuthStartResponseDto

    @POST("/v1/auth/oauth/{provider}/exchange")
    suspend fun oauthExchange(
        @Path("provider") provider: String,
        @Body body: OAuthExchangeRequestDto,
    ): TokenResponseDto

    @POST("/v1/auth/dev-login")
    suspend fun devLogin(@Body body: DevLoginRequestDto): TokenResponseDto

    @POST("/v1/auth/refresh")
    suspend fun refresh(@Body body: RefreshRequestDto): TokenResponseDto

    /**
     * It has no return type, so only the success or failure of the call reaches the caller.
     */
    @POST("/v1/auth/logout")
    suspend fun logout()

    @GET("/v1/auth/me")
    suspend fun me(): MeDto
}
