package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─────────────────── Отчётность ───────────────────

@Serializable
data class ReportCreateDto(
    @SerialName("form_type") val formType: String = "usn_declaration",
    @SerialName("period_kind") val periodKind: String = "year",
    @SerialName("period_year") val periodYear: Int,
    @SerialName("knd_code") val kndCode: String? = "1152017",
    @SerialName("form_version") val formVersion: String? = "5.09",
    @SerialName("input_data") val inputData: UsnCalcRequestDto? = null,
)
