/*
 * Serializable advance amounts kept as strings, each defaulting to "0.00" when its key is absent.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AdvancePaymentsDto(
    val q1: String = "0.00",
    val h1: String = "0.00",
    val m9: String = "0.00",
)
