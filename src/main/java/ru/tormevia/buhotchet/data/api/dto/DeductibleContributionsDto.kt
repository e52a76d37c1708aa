/*
 * Decodes deductible contribution amounts from snake_case JSON keys, keeping each amount as a
 * string.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing amount keys become "0.00" and a missing paid_by_period becomes null, so partial payloads
 * still decode.
 */
@Serializable
data class DeductibleContributionsDto(
    @SerialName("fixed_contrib_ip") val fixedContribIp: String = "0.00",
    @SerialName("additional_1pct") val additional1pct: String = "0.00",
    @SerialName("employee_contributions") val employeeContributions: String = "0.00",
    @SerialName("trade_fee") val tradeFee: String = "0.00",
    @SerialName("paid_by_period") val paidByPeriod: ContributionsByPeriodDto? = null
)
