/*
 * Deserializes the OAuth start reply, mapping the JSON key authorization_url to authorizationUrl
 * and reading state under its own name.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthStartResponseDto(
    @SerialName("authorization_url") val authorizationUrl: String,
    val state: String,
)
