/*
 * Dashboard tests against StubBackend. A signed-in start shows the greeting, organizations and
 * deadlines, and tapping an organization opens the УСН wizard. An empty list shows the empty text.
 * A closed backend shows the no-network error.
 */
package ru.tormevia.buhotchet

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardTest : AppTestSupport() {
    @Test
    fun showsGreetingOrganisationsDeadlinesAndOpensTheWizard() {
        signIn()
        launch()
        waitForText(text(R.string.dashboard_greeting, "Анна"))
        waitForText("ИП Иванова А. С.")
        waitForText("ООО «Ромашка»")
        waitForText(text(R.string.dashboard_upcoming_deadlines))
        assertTrue(compose.onAllNodesWithText("Аванс УСН за", substring = true).fetchSemanticsNodes().isNotEmpty())

        click("ООО «Ромашка»")
        waitForText("КНД 1152017 · форма 5.09")
        click("Далее")
        waitForText("Отчётный период")
        click("Далее")
        waitForText("Объект налогообложения")
        // The expected 15.00 is the rate USN_PARAMS gives for usn_income_expense, so the tapped
        // organization must have that tax system in the stub.
        compose.onNode(hasSetTextAction() and hasText("15.00")).assertExists()
    }

    @Test
    fun showsTheEmptyText() {
        stub.orgs = emptyList()
        signIn()
        launch()
        waitForText(text(R.string.dashboard_empty_orgs))
    }

    @Test
    fun showsNoNetworkWhenTheBackendIsDown() {
        signIn()
        // Closing the backend after sign-in makes the screen's calls fail with an IOException,
        // which the ViewModel maps to error_no_network.
        stub.close()
        launch()
        waitForText(text(R.string.error_no_network))
    }
}
