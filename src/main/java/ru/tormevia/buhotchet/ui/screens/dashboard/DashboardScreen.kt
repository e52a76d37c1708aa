/*
 * Main screen after sign-in. It gets a DashboardViewModel built from the app's AppContainer,
 * collects its state, and shows a greeting, a loading spinner, an error text, the organizations
 * and the deadlines of all of them. Tapping an organization opens the УСН wizard only when its
 * tax_system is a key of USN_PARAMS. Logout is handed to the ViewModel, and onLogout runs only
 * after the ViewModel's logout finishes.
 */
package ru.tormevia.buhotchet.ui.screens.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.tormevia.buhotchet.BuhApp
import ru.tormevia.buhotchet.R
import ru.tormevia.buhotchet.data.api.dto.OrgListItemDto

/** tax_system → (object kind, base rate) for the УСН wizard; other systems have no wizard. */
private val USN_PARAMS = mapOf(
    "usn_income" to ("income" to "6.00"),
    "usn_income_expense" to ("income_expense" to "15.00"),
)

@Composable
fun DashboardScreen(
    onLogout: () -> Unit,
    onOpenUsnWizard: (orgId: String, objectKind: String, rate: String) -> Unit,
) {
    // The cast requires the Application to be BuhApp, otherwise it throws ClassCastException.
    val container = (LocalContext.current.applicationContext as BuhApp).container
    // The factory is used only when this owner has no DashboardViewModel yet. Recompositions get
    // the same instance, so the load in its init runs once.
    val vm: DashboardViewModel = viewModel(
        factory = DashboardViewModel.factory(container.authRepository, container.authApi, container.orgsApi)
    )
    // Each new value of the StateFlow triggers a recomposition with the updated state.
    val s by vm.state.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.dashboard_title),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall,
            )
            // Navigation is passed as a callback, so leaving the screen waits until the tokens are
            // cleared.
            TextButton(onClick = { vm.logout(onLogout) }) { Text(stringResource(R.string.dashboard_logout)) }
        }
        // The display name fills the greeting string's format argument. Without a name no greeting
        // is shown.
        s.displayName?.let { Text(stringResource(R.string.dashboard_greeting, it), style = MaterialTheme.typography.titleMedium) }
        if (s.isLoading) CircularProgressIndicator()
        s.errorRes?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }

        Text(stringResource(R.string.dashboard_my_orgs), style = MaterialTheme.typography.titleLarge)
        // The empty text needs three things: loading finished, no error and no organizations. A
        // failed load therefore shows its error and not an empty list.
        if (!s.isLoading && s.errorRes == null && s.organizations.isEmpty()) {
            Text(stringResource(R.string.dashboard_empty_orgs), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        s.organizations.forEach { org ->
            OrgCard(org) {
                // Example: taxSystem "usn_income_expense" calls onOpenUsnWizard(org.id,
                // "income_expense", "15.00"). Any tax system missing from USN_PARAMS gives null,
                // and the tap does nothing.
                USN_PARAMS[org.taxSystem]?.let { (kind, rate) -> onOpenUsnWizard(org.id, kind, rate) }
            }
        }

        // The section appears only when there are deadlines. They arrive already sorted by date
        // and paired with their organization.
        if (s.deadlines.isNotEmpty()) {
            Text(stringResource(R.string.dashboard_upcoming_deadlines), style = MaterialTheme.typography.titleLarge)
            s.deadlines.forEach { (org, d) ->
                Column {
                    Text(d.title, style = MaterialTheme.typography.bodyLarge)
                    // Shows the short name, or the full name when there is no short name, then the
                    // date and the day count.
                    Text(
                        "${org.shortName ?: org.fullName} · ${d.deadlineDate} · дней: ${d.daysUntil}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

@Composable
private fun OrgCard(org: OrgListItemDto, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(org.shortName ?: org.fullName, style = MaterialTheme.typography.titleMedium)
            Text(
                "ИНН ${org.inn} · ${org.taxSystem}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
