/*
 * Serializable holder of four amounts kept as text, each defaulting to "0.00".
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContributionsByPeriodDto(
    val q1: String = "0.00",
    val h1: String = "0.00",
    val m9: String = "0.00",
    val year: String = "0.00"
)
