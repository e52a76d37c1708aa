package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ответ сервера с результатами расчёта УСН.
 */
@Serializable
data class UsnCalculationResponseDto(
    @SerialName("tax_q1") val taxQ1: String,
    @SerialName("tax_h1") val taxH1: String,
    @SerialName("tax_9m") val tax9m: String,
    @SerialName("tax_year") val taxYear: String,
    @SerialName("deductions_applied_q1") val deductionsQ1: String,
    @SerialName("deductions_applied_h1") val deductionsH1: String,
    @SerialName("deductions_applied_9m") val deductions9m: String,
    @SerialName("deductions_applied_year") val deductionsYear: String,
    @SerialName("year_tax_after_deductions") val yearTaxAfterDeductions: String? = null,
    @SerialName("year_tax_after_advances") val yearTaxAfterAdvances: String? = null,
    @SerialName("min_tax") val minTax: String? = null,
    @SerialName("use_minimum") val useMinimum: Boolean? = null,

    val blocks: List<UsnResultBlockDto> = emptyList()
)
