/*
 * Sign-in screen. It gets a LoginViewModel from the app container, passes BuildConfig.DEBUG to its
 * factory, and renders its state. The Yandex button asks the ViewModel to start sign-in. When the
 * state then holds an authorization URL, the effect opens it in a browser and tells the ViewModel
 * it was handled. Dev login calls onLoginSuccess only when its callback reports success. While
 * loading, both buttons are disabled and a spinner shows.
 */
package ru.tormevia.buhotchet.ui.screens.login

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.tormevia.buhotchet.BuhApp
import ru.tormevia.buhotchet.BuildConfig
import ru.tormevia.buhotchet.R

@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as BuhApp
    val vm: LoginViewModel = viewModel(
        factory = LoginViewModel.factory(app.container.authRepository, BuildConfig.DEBUG)
    )
    val s by vm.state.collectAsState()

    // Страница авторизации открывается в браузере; redirect вернётся в MainActivity.
    LaunchedEffect(s.authorizationUrl) {
        // The effect is keyed on the URL, so it runs again only when the URL changes. A null URL
        // means there is nothing to open.
        val url = s.authorizationUrl ?: return@LaunchedEffect
        // ACTION_VIEW with the URL hands the page to whichever app handles it, usually a browser.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        vm.authorizationUrlHandled()
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.login_title), style = MaterialTheme.typography.headlineMedium)
        Text(
            stringResource(R.string.login_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Button(
            onClick = vm::startYandexLogin,
            modifier = Modifier.fillMaxWidth(),
            enabled = !s.isLoading,
        ) {
            Text(stringResource(R.string.login_via_yandex))
        }
        if (s.devLoginVisible) {
            OutlinedButton(
                onClick = { vm.devLogin { ok -> if (ok) onLoginSuccess() } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !s.isLoading,
            ) {
                Text("Dev-вход")
            }
        }
        if (s.isLoading) CircularProgressIndicator()
        s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center) }
        // The four terms strings are joined with single spaces into one centred text.
        Text(
            listOf(
                stringResource(R.string.login_terms_prefix),
                stringResource(R.string.login_terms),
                stringResource(R.string.login_and),
                stringResource(R.string.login_privacy),
            ).joinToString(" "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
