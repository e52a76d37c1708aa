package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Carries a {@code refresh_token} value. */
@Serializable
data class RefreshRequestDto(
  @SerialName("refresh_token") val refreshToken: String?,
)
