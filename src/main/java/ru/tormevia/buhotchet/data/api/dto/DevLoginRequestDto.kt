/*
 * Request body for the development sign-in: an email and an optional device_name.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DevLoginRequestDto(
    val email: String,
    @SerialName("device_name") val deviceName: String? = null,
)
