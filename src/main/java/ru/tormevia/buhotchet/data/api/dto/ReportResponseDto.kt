/*
 * Holds one report as decoded from server JSON, mapping snake_case keys onto Kotlin properties;
 * fields with defaults may be missing from the payload.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates and payable amounts stay raw strings, so their format is not checked during decoding;
 * missing flags decode as false.
 */
@Serializable
data class ReportResponseDto(
    val id: String,
    @SerialName("form_type") val formType: String,
    @SerialName("knd_code") val kndCode: String? = null,
    @SerialName("form_version") val formVersion: String? = null,
    @SerialName("period_kind") val periodKind: String,
    @SerialName("period_year") val periodYear: Int,
    val status: String,
    @SerialName("deadline_date") val deadlineDate: String? = null,
    @SerialName("payable_amount") val payableAmount: String? = null,
    @SerialName("has_ks_errors") val hasKsErrors: Boolean = false,
    @SerialName("files_ready") val filesReady: Boolean = false,
    @SerialName("xml_file_id") val xmlFileId: String? = null,
)
