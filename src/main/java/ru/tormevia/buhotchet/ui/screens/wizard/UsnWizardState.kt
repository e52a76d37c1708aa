/*
 * Holds one immutable snapshot of everything the wizard edits and shows, from the current step and
 * the user's raw string inputs to the server-side report id, the calculation result, the
 * finalization outcome and the busy and error flags. The view model replaces the whole snapshot
 * with a copy on every change.
 */
package ru.tormevia.buhotchet.ui.screens.wizard

import ru.tormevia.buhotchet.data.api.dto.AdvancePaymentsDto
import ru.tormevia.buhotchet.data.api.dto.ExpensesByPeriodDto
import ru.tormevia.buhotchet.data.api.dto.IncomeByPeriodDto
import ru.tormevia.buhotchet.data.api.dto.UsnCalculationResponseDto

data class UsnWizardState(
    val step: Int = 1,
    val orgId: String,
    val periodYear: Int = 2025,
    val objectKind: String = "income",
    val rate: String = "6.00",
    val income: IncomeByPeriodDto = IncomeByPeriodDto(),
    val expenses: ExpensesByPeriodDto = ExpensesByPeriodDto(),
    val lossesCarryforward: String = "0.00",
    val contribFixed: String = "0.00",
    val contribAdd1pct: String = "0.00",
    val contribEmployees: String = "0.00",
    val advances: AdvancePaymentsDto = AdvancePaymentsDto(),
    val reportId: String? = null,
    val calculation: UsnCalculationResponseDto? = null,
    val finalized: Boolean = false,
    val xmlFileId: String? = null,
    val busy: Boolean = false,
    val error: String? = null,
)
