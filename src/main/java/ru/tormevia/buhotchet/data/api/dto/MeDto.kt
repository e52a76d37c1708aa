/*
 * Serializable identity record: user_id and session_id are required, while phone, email and
 * display_name default to null when absent from the JSON.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MeDto(
    @SerialName("user_id") val userId: String,
    @SerialName("session_id") val sessionId: String,
    val phone: String? = null,
    val email: String? = null,
    @SerialName("display_name") val displayName: String? = null,
)
