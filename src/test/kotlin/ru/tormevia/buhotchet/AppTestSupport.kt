/*
 * Base for the Robolectric UI tests. Before each test it creates a new StubBackend and clears the
 * TokenStore, and it closes the backend afterward. Helpers launch MainActivity, read string
 * resources, wait up to 15 seconds for a text or a condition, click a node by its text, and sign
 * in through AuthRepository.devLogin without the UI. The empty compose rule attaches to whatever
 * activity launch() starts, so each test must call launch() itself, after any signIn() it needs.
 */
package ru.tormevia.buhotchet

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.tormevia.buhotchet.stub.StubBackend

/** MainActivity under Robolectric against a fresh stand-in backend, with no stored tokens. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestSupport {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var stub: StubBackend
    val app: BuhApp get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startBackend() {
        stub = StubBackend()
        // The DataStore lives on between tests of one run, so each test starts signed out.
        runBlocking { app.container.tokenStore.clear() }
    }

    @After
    fun stopBackend() = stub.close()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * waitUntil fails the test after 15 000 ms. With substring set, a node whose text contains the
     * given string also counts.
     */
    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for a condition that reads no screen, letting the UI settle between its checks. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) {
        compose.waitForIdle()
        condition()
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * check throws when devLogin returns false, which stops the test before any screen is
     * involved.
     */
    fun signIn() = check(runBlocking { app.container.authRepository.devLogin("dev@app.example") })
}
