package ru.tormevia.buhotchet.ui.screens.wizard

import ru.tormevia.buhotchet.data.api.dto.ExpensesByPeriodDto
import ru.tormevia.buhotchet.data.api.dto.IncomeByPeriodDto

/**
 * Returns a copy with only the chosen period's value replaced. The exhaustive when stops compiling
 * if a QuarterPeriod constant is added.
 */
private fun IncomeByPeriodDto.withPeriod(period: QuarterPeriod, v: String): IncomeByPeriodDto = when (period) {
    QuarterPeriod.Q1 -> copy(q1 = v)
    QuarterPeriod.H1 -> copy(h1 = v)
    QuarterPeriod.M9 -> copy(m9 = v)
    QuarterPeriod.YEAR -> copy(year = v)
}

/**
 * Same mapping for expenses; keep it matching the income version.
 */
private fun ExpensesByPeriodDto.withPeriod(period: QuarterPeriod, v: String): ExpensesByPeriodDto = when (period) {
    QuarterPeriod.Q1 -> copy(q1 = v)
    QuarterPeriod.H1 -> copy(h1 = v)
    QuarterPeriod.M9 -> copy(m9 = v)
    QuarterPeriod.YEAR -> copy(year = v)
}
