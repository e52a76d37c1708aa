/*
 * Request body that carries only an optional device_name.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfoDto(
    @SerialName("device_name") val deviceName: String? = null,
)
