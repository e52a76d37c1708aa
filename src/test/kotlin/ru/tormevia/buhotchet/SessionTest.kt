/*
 * Session tests. Logout clears the tokens, so a later launch opens on login. A token with zero
 * lifetime is refreshed before the dashboard loads. A refused refresh leaves no token and returns
 * to login.
 */
package ru.tormevia.buhotchet

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionTest : AppTestSupport() {
    @Test
    fun logoutReturnsToLoginAndARestartStaysThere() {
        signIn()
        val scenario = launch()
        waitForText(text(R.string.dashboard_title))
        click(text(R.string.dashboard_logout))
        waitForText(text(R.string.login_title))
        scenario.close()

        // The second launch is a new activity, so only stored state can decide which screen opens.
        launch()
        waitForText(text(R.string.login_title))
        assertNull(runBlocking { app.container.tokenStore.accessToken() })
    }

    @Test
    fun staleTokenIsRefreshedBeforeTheDashboardLoads() {
        // With a lifetime of 0 the token is stale right after sign-in, so the interceptor's
        // freshness check fails and the first request refreshes.
        stub.expiresIn = 0
        signIn()
        launch()
        waitForText(text(R.string.dashboard_greeting, "Анна"))
        assertTrue(stub.refreshCount > 0)
    }

    @Test
    fun refusedRefreshSignsOut() {
        // Stale tokens the stub does not know force a refresh at startup, and that refresh is
        // refused.
        runBlocking { app.container.tokenStore.save("revoked-access", "revoked-refresh", expiresInSeconds = 0) }
        launch()
        waitFor { runBlocking { app.container.tokenStore.accessToken() } == null }
        waitForText(text(R.string.login_title))
    }
}
