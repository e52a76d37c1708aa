/*
 * Unit checks of UsnWizardViewModel.canAdvance, which decides for each step whether the given
 * state may move on. No UI or backend is involved.
 */
package ru.tormevia.buhotchet

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.tormevia.buhotchet.data.api.dto.ExpensesByPeriodDto
import ru.tormevia.buhotchet.data.api.dto.IncomeByPeriodDto
import ru.tormevia.buhotchet.ui.screens.wizard.UsnWizardState
import ru.tormevia.buhotchet.ui.screens.wizard.UsnWizardViewModel.Companion.canAdvance

class UsnWizardRulesTest {
    private val base = UsnWizardState(orgId = "org")

    @Test
    fun canAdvanceRefusesBadInput() {
        assertFalse(canAdvance(base.copy(step = 2, periodYear = 2019)))
        assertFalse(canAdvance(base.copy(step = 3, rate = "шесть")))
        // The rate accepts a decimal comma, so 6,5 passes and a word does not.
        assertTrue(canAdvance(base.copy(step = 3, rate = "6,5")))

        // Running totals may repeat, as in 250 then 250, but may not fall. Setting h1 to 90 is
        // refused, and so is an empty year.
        val cumulative = IncomeByPeriodDto("100", "250", "250", "400")
        assertTrue(canAdvance(base.copy(step = 4, income = cumulative)))
        assertFalse(canAdvance(base.copy(step = 4, income = cumulative.copy(h1 = "90"))))
        assertFalse(canAdvance(base.copy(step = 4, income = cumulative.copy(year = ""))))

        // Expenses count only for income_expense.
        val falling = ExpensesByPeriodDto("50", "10", "60", "70")
        assertTrue(canAdvance(base.copy(step = 4, income = cumulative, expenses = falling)))
        // With income_expense the same expenses, which fall from 50 to 10, block step 4.
        assertFalse(canAdvance(base.copy(step = 4, objectKind = "income_expense", income = cumulative, expenses = falling)))

        // Non-numeric contribution and advance values are refused at steps 5 and 6.
        assertFalse(canAdvance(base.copy(step = 5, contribFixed = "abc")))
        assertFalse(canAdvance(base.copy(step = 6, advances = base.advances.copy(m9 = "-"))))
    }
}
