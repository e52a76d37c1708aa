/*
 * Deserializes one organization list entry from snake_case JSON keys.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing short_name or has_employees becomes null or false; every other key is required.
 */
@Serializable
data class OrgListItemDto(
    val id: String,
    val inn: String,
    val opf: String,
    @SerialName("short_name") val shortName: String? = null,
    @SerialName("full_name") val fullName: String,
    @SerialName("tax_system") val taxSystem: String,
    @SerialName("has_employees") val hasEmployees: Boolean = false,
)
