/*
 * Takes OAuth redirect codes from the launch intent and from new intents, and hands each one once
 * to the Compose root, which completes sign-in through the auth repository. MainActivity keeps at
 * most one pending code and the last handler that was registered. BuhApp registers its handler
 * from a LaunchedEffect, so a code that arrives before composition and one that arrives afterwards
 * both get delivered. BuhApp also chooses the start route from the authentication flow and defines
 * the login, dashboard and USN wizard routes. A second effect switches between login and dashboard
 * whenever the authentication state flips.
 */
package ru.tormevia.buhotchet

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import ru.tormevia.buhotchet.data.auth.AuthRepository
import ru.tormevia.buhotchet.ui.screens.dashboard.DashboardScreen
import ru.tormevia.buhotchet.ui.screens.login.LoginScreen
import ru.tormevia.buhotchet.ui.screens.wizard.UsnWizardScreen
import ru.tormevia.buhotchet.ui.theme.BuhTheme

/**
 * The only activity. It also receives the OAuth redirect `buhotchet://oauth/callback?code=…&state=…`
 * (in onCreate, or in onNewIntent while it runs) and keeps the code until BuhApp consumes it.
 */
class MainActivity : ComponentActivity() {
    /**
     * Holds the code and optional state of the latest redirect that has not been delivered yet. A
     * newer redirect overwrites an undelivered one.
     */
    private var pendingCode: Pair<String, String?>? = null
    /**
     * Set on the first consumePendingCode call and then kept, so later redirects reach the handler
     * straight from takeRedirect.
     */
    private var codeHandler: ((String, String?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        takeRedirect(intent)
        val container = (application as BuhApp).container
        setContent {
            BuhTheme { BuhApp(container.authRepository, ::consumePendingCode) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeRedirect(intent)
    }

    private fun takeRedirect(intent: Intent?) {
        val uri = intent?.data ?: return
        // A redirect without a code parameter returns before the assignment below, so any earlier
        // pending code is left untouched.
        if (uri.scheme != "buhotchet" || uri.host != "oauth") return
        pendingCode = (uri.getQueryParameter("code") ?: return) to uri.getQueryParameter("state")
        // If a handler is already registered, the code is delivered now. Otherwise it waits in
        // pendingCode until consumePendingCode is called.
        codeHandler?.let(::consumePendingCode)
    }

    /**
     * Registers the handler and then drains any waiting code. The field is cleared before the
     * handler is invoked, so each code is handed over at most once.
     */
    private fun consumePendingCode(handler: (String, String?) -> Unit) {
        codeHandler = handler
        val (code, state) = pendingCode ?: return
        pendingCode = null
        handler(code, state)
    }
}

@Composable
fun BuhApp(
    authRepository: AuthRepository,
    consumePendingCode: (((String, String?) -> Unit) -> Unit)
) {
    val navController = rememberNavController()
    // The initial value of false means the first frame shows login until the flow emits. The
    // isAuth effect below then moves to the dashboard.
    val isAuth by authRepository.isAuthenticated.collectAsState(initial = false)
    val start = if (isAuth) "dashboard" else "login"

    // Complete OAuth with the pending code; duplicate callbacks are ignored while a completion is in flight
    var completionInFlight by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        consumePendingCode { code, state ->
            if (completionInFlight) return@consumePendingCode
            completionInFlight = true
            launch {
                // runCatching swallows every failure, including checkNotNull throwing when the
                // redirect carried no state. The flag is reset either way, so a later code can
                // retry.
                runCatching { authRepository.completeOAuth(code, checkNotNull(state)) }
                completionInFlight = false
            }
        }
        // Keeps this scope alive, so a code that arrives later (onNewIntent) can still be launched.
        awaitCancellation()
    }

    NavHost(navController, start) {
        composable("login") {
            LoginScreen(onLoginSuccess = {
                navController.navigate("dashboard") { popUpTo("login") { inclusive = true } }
            })
        }
        composable("dashboard") {
            DashboardScreen(
                onLogout = {
                    navController.navigate("login") { popUpTo("dashboard") { inclusive = true } }
                },
                onOpenUsnWizard = { orgId, objectKind, rate ->
                    navController.navigate("usnWizard/$orgId?objectKind=$objectKind&rate=$rate")
                }
            )
        }
        // orgId is a required path segment, while objectKind and rate are optional query
        // arguments. For example, "usnWizard/42" opens with income and 6.00.
        composable(
            "usnWizard/{orgId}?objectKind={objectKind}&rate={rate}",
            arguments = listOf(
                navArgument("orgId") { type = NavType.StringType },
                navArgument("objectKind") { type = NavType.StringType; defaultValue = "income" },
                navArgument("rate") { type = NavType.StringType; defaultValue = "6.00" }
            )
        ) { entry ->
            val orgId = entry.arguments?.getString("orgId") ?: ""
            // These fallbacks repeat the navArgument defaults above.
            val objectKind = entry.arguments?.getString("objectKind") ?: "income"
            val rate = entry.arguments?.getString("rate") ?: "6.00"
            UsnWizardScreen(
                orgId = orgId,
                objectKindInitial = objectKind,
                rateInitial = rate,
                onClose = { navController.popBackStack() }
            )
        }
    }

    // Если состояние авторизации сменилось, автоматически навигируем.
    LaunchedEffect(isAuth) {
        // Only the login and dashboard routes are checked. While the wizard is open, an auth
        // change causes no navigation.
        val current = navController.currentDestination?.route
        if (isAuth && current == "login") {
            navController.navigate("dashboard") { popUpTo("login") { inclusive = true } }
        } else if (!isAuth && current == "dashboard") {
            navController.navigate("login") { popUpTo("dashboard") { inclusive = true } }
        }
    }
}
