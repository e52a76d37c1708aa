/*
 * The start screen depends on a stored token: login without one and the dashboard with one.
 */
package ru.tormevia.buhotchet

import org.junit.Test

class StartTest : AppTestSupport() {
    @Test
    fun opensOnLoginWithoutTokenAndOnDashboardWithOne() {
        val first = launch()
        waitForText(text(R.string.login_title))
        first.close()

        signIn()
        launch()
        waitForText(text(R.string.dashboard_title))
    }
}
