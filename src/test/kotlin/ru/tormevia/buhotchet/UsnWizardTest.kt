/*
 * Runs the УСН wizard end to end against StubBackend for an income organization and for an
 * income_expense one. It fills each step's money fields by position, then checks the calculated
 * figures, the inputs the stub recorded and finalisation.
 */
package ru.tormevia.buhotchet

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

class UsnWizardTest : AppTestSupport() {
    private fun next(expect: String) {
        click("Далее")
        waitForText(expect)
    }

    /** Types the values into the current step's money fields, in their order on screen. */
    private fun fill(vararg values: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        // Fields are filled by index in semantics order, and only as many as there are values.
        // Extra fields keep their defaults.
        values.forEachIndexed { i, v -> fields[i].performTextReplacement(v) }
    }

    private fun openWizard(org: String) {
        signIn()
        launch()
        waitForText(org)
        click(org)
        waitForText("КНД 1152017 · форма 5.09")
        next("Отчётный период")
        next("Объект налогообложения")
        next("Доходы по периодам")
    }

    @Test
    fun incomeDeclarationIsSavedCalculatedAndFinalised() {
        openWizard("ИП Иванова А. С.")
        // The expected figures fit the inputs. 6% of 1 000 000 = 60 000. Less contributions 15 000
        // + 5 000 + 0 = 20 000 gives 40 000. Less advances 5 000 + 10 000 + 10 000 = 25 000 gives
        // 15 000.
        fill("200000", "450000", "700000", "1000000")
        next("Страховые взносы")
        fill("15000", "5000", "0")
        next("Уплаченные авансы")
        fill("5000", "10000", "10000")
        next("Расчёт декларации")
        // Before the calculation has run, no Финализировать button exists.
        compose.onAllNodes(hasText("Финализировать")).assertCountEquals(0)

        click("Рассчитать")
        waitForText("60000.00")
        waitForText("20000.00")
        waitForText("40000.00")
        waitForText("15000.00")
        // Six Далее presses are expected to record one create and five patches, and Рассчитать one
        // calc.
        assertEquals(listOf("create", "patch", "patch", "patch", "patch", "patch", "calc"), stub.savedInputs.map { it.first })
        assertEquals("1000000", stub.savedInputs.last().second!!.incomeByPeriod.year)

        // The button may sit below the visible area, so it is scrolled into view before the click.
        compose.onNodeWithText("Финализировать").performScrollTo().performClick()
        waitForText("✓ Декларация финализирована")
    }

    @Test
    fun incomeExpenseDeclarationFallsBackToTheMinimumTax() {
        openWizard("ООО «Ромашка»")
        // Expected: 1 000 000 − 980 000 − 5 000 = 15 000, at 15% gives 2 250. 1% of 1 000 000 = 10
        // 000 is larger, so the minimum tax applies.
        fill("300000", "500000", "800000", "1000000", "290000", "480000", "780000", "980000", "5000")
        // These two steps keep their default values.
        next("Страховые взносы")
        next("Уплаченные авансы")
        next("Расчёт декларации")

        click("Рассчитать")
        waitForText("2250.00")
        waitForText("10000.00")
        waitForText("⚠ Минимальный налог применяется (база × 1% > обычного расчёта).")
    }
}
