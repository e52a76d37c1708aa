/*
 * Serializable body for patching a report, carrying only its optional input_data calculation
 * request.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportPatchDto(
    @SerialName("input_data") val inputData: UsnCalcRequestDto? = null,
)
