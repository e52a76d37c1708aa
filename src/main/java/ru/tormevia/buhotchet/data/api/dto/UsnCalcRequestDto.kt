/*
 * Holds the serializable calculation request: a year, object kind and rate, income per period,
 * optional expenses, deductible contributions, advance payments and carried-forward losses.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map onto the camelCase properties, and money values travel as decimal
 * strings such as "0.00". Keys missing on decode take the defaults, and default values are left
 * out on encode unless the Json instance sets encodeDefaults.
 */
@Serializable
data class UsnCalcRequestDto(
    val year: Int,
    @SerialName("object_kind") val objectKind: String,
    val rate: String,
    @SerialName("income_by_period") val incomeByPeriod: IncomeByPeriodDto,
    @SerialName("expenses_by_period") val expensesByPeriod: ExpensesByPeriodDto? = null,
    @SerialName("deductible_contributions") val deductibleContributions: DeductibleContributionsDto = DeductibleContributionsDto(),
    @SerialName("advance_payments") val advancePayments: AdvancePaymentsDto = AdvancePaymentsDto(),
    @SerialName("losses_carryforward") val lossesCarryforward: String = "0.00",
)
