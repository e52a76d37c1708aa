/*
 * Waits for the Yandex button, then prints every text node on the first screen, one per line. The
 * unmerged tree keeps texts that share a parent apart.
 */
package ru.tormevia.buhotchet

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Test

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): starts the stand-in backend and
 * MainActivity under Robolectric, and prints the texts that its first screen shows.
 */
class StartApp : AppTestSupport() {
    @Test
    fun start() {
        launch()
        waitForText(text(R.string.login_via_yandex))
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }
    }
}
