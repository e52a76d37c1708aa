/*
 * Loads the dashboard once, when the ViewModel is created. It fetches the current user, then the
 * organization list, then each organization's deadlines, and publishes the result as
 * DashboardUiState through a StateFlow. The load is all or nothing. If any call fails, the
 * previous state is kept, isLoading is cleared and a single error string resource is set. The
 * companion factory supplies the constructor arguments that ViewModelProvider cannot supply
 * itself.
 */
package ru.tormevia.buhotchet.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.tormevia.buhotchet.R
import ru.tormevia.buhotchet.data.api.AuthApi
import ru.tormevia.buhotchet.data.api.OrgsApi
import ru.tormevia.buhotchet.data.auth.AuthRepository
import java.io.IOException

/**
 * Dashboard ViewModel: профиль, организации и их сроки; выход.
 * Навигацию не трогает: экран сам решает, куда идти.
 */
class DashboardViewModel(
    private val authRepository: AuthRepository,
    private val authApi: AuthApi,
    private val orgsApi: OrgsApi,
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardUiState())
    val state: StateFlow<DashboardUiState> = _state.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            runCatching {
                val me = authApi.me()
                val orgs = orgsApi.list().organizations
                // One deadlines request per organization, made one after another. For example, two
                // organizations take four calls in all: me, list and two deadlines calls. Each
                // deadline is paired with its organization so the screen can name it.
                val deadlines = orgs.flatMap { org -> orgsApi.deadlines(org.id).deadlines.map { org to it } }
                // The whole state is replaced, which also clears isLoading and any earlier
                // errorRes.
                DashboardUiState(
                    isLoading = false,
                    displayName = me.displayName,
                    organizations = orgs,
                    deadlines = deadlines.sortedBy { it.second.deadlineDate },
                )
            }
                .onSuccess { _state.value = it }
                .onFailure { ex ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorRes = when {
                            // Network failures, including an unreachable backend, map to
                            // no-network. Of the HTTP errors, only 401 maps to unauthorized, and
                            // every other failure maps to the generic error.
                            ex is IOException -> R.string.error_no_network
                            ex is HttpException && ex.code() == 401 -> R.string.error_unauthorized
                            else -> R.string.error_generic
                        },
                    )
                }
        }
    }

    fun logout(onDone: () -> Unit) {
        // onDone runs only after logout returns. If the ViewModel is cleared first, the coroutine
        // is cancelled and onDone does not run.
        viewModelScope.launch {
            authRepository.logout()
            onDone()
        }
    }

    companion object {
        fun factory(authRepository: AuthRepository, authApi: AuthApi, orgsApi: OrgsApi): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because create ignores modelClass and always returns a
                // DashboardViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    DashboardViewModel(authRepository, authApi, orgsApi) as T
            }
    }
}
