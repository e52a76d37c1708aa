/*
 * Serializable OAuth code-exchange body: code, state and the PKCE code_verifier are required,
 * while device_info defaults to null when omitted.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthExchangeRequestDto(
    val code: String,
    val state: String,
    @SerialName("code_verifier") val codeVerifier: String,
    @SerialName("device_info") val deviceInfo: DeviceInfoDto? = null,
)
