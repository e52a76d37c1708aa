/*
 * Holds four serializable expense amounts as strings, each defaulting to "0.00" when absent from
 * input.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ExpensesByPeriodDto(
    val q1: String = "0.00",
    val h1: String = "0.00",
    val m9: String = "0.00",
    val year: String = "0.00"
)
