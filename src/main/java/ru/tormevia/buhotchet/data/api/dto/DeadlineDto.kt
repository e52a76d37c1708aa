/*
 * Holds one deadline record as kotlinx.serialization decodes it, mapping snake_case keys such as
 * deadline_date to properties. Dates stay unparsed strings. Fields without defaults are required,
 * while nullable ones become null when absent.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeadlineDto(
    val title: String,
    val kind: String,
    @SerialName("deadline_date") val deadlineDate: String,
    @SerialName("base_date") val baseDate: String,
    @SerialName("legal_basis") val legalBasis: String,
    @SerialName("form_type") val formType: String? = null,
    @SerialName("period_kind") val periodKind: String? = null,
    @SerialName("period_year") val periodYear: Int? = null,
    val description: String? = null,
    val warning: String? = null,
    @SerialName("days_until") val daysUntil: Int,
)
