/*
 * Sign-in tests that play both the browser and the redirect. In the Yandex flow the test fetches
 * the opened URL from StubBackend, hands the 302 redirect back to MainActivity as a new intent,
 * and expects the dashboard. Dev login is tried first while the stub reports a non-local
 * environment and then with a local one. A repository-level test checks that a code can only be
 * exchanged together with the verifier of the flow it came from.
 */
package ru.tormevia.buhotchet

import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.net.URL

class SignInTest : AppTestSupport() {
    /** Plays the browser: opens the sign-in page and returns the redirect it answers with. */
    private fun followSignInPage(url: String): Uri {
        val conn = URL(url).openConnection() as HttpURLConnection
        // Redirects are turned off so the 302 and its Location header can be read instead of being
        // followed.
        conn.instanceFollowRedirects = false
        assertEquals(302, conn.responseCode)
        return Uri.parse(conn.getHeaderField("Location"))
    }

    @Test
    fun yandexSignInRoundTripReachesDashboard() {
        val scenario = launch()
        click(text(R.string.login_via_yandex))
        var opened: Intent? = null
        // nextStartedActivity returns and consumes the next recorded start, or null, so it is
        // polled until the browser intent appears.
        waitFor { opened = shadowOf(app).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)

        val redirect = followSignInPage(opened.dataString!!)
        // Only the scheme, host and path are compared. The code and state in the query change on
        // each run.
        assertEquals("buhotchet://oauth/callback", redirect.toString().substringBefore('?'))
        scenario.onActivity {
            // Delivers the redirect to the running activity as if the browser had returned it.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, redirect))
        }
        waitForText(text(R.string.dashboard_title))
    }

    @Test
    fun devSignInShowsRefusalThenReachesDashboard() {
        stub.appEnv = "production"
        launch()
        click("Dev-вход")
        waitForText("Dev-login недоступен (на бэке app_env != local)")

        stub.appEnv = "local"
        click("Dev-вход")
        waitForText(text(R.string.dashboard_title))
    }

    @Test
    fun codeFromAnEarlierFlowFailsThePkceCheck() = runBlocking {
        val repo = app.container.authRepository
        val earlier = repo.startYandexOAuth()
        val latest = repo.startYandexOAuth()

        // The earlier flow's code meets the latest flow's verifier: the exchange is refused.
        val stale = followSignInPage(earlier.authorizationUrl)
        // The earlier flow's code and state are sent after a newer flow has started.
        val refused = runCatching { repo.completeOAuth(stale.getQueryParameter("code")!!, earlier.state) }
        assertEquals(400, (refused.exceptionOrNull() as HttpException).code())
        assertNull(app.container.tokenStore.accessToken())

        val good = followSignInPage(latest.authorizationUrl)
        // The newest flow completes with the code and state its own redirect carries.
        repo.completeOAuth(good.getQueryParameter("code")!!, good.getQueryParameter("state")!!)
        assertTrue(app.container.tokenStore.accessToken() != null)
    }
}
