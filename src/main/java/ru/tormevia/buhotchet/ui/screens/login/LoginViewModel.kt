package ru.tormevia.buhotchet.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.tormevia.buhotchet.data.auth.AuthRepository

/**
 * Login ViewModel (вход через OAuth).
 *
 * Что делает:
 *  1. [startYandexLogin] — берёт authorization_url на бэке → UI открывает его
 *  2. после redirect → [completeOAuth] — обменивает code на сессию
 *  3. [devLogin] — локальная разработка без OAuth (бэк с APP_ENV=local)
 *
 * Навигацию ViewModel не трогает: он лишь пишет результат в state и
 * передаёт успех в onDone, а экран решает, куда идти.
 */
class LoginViewModel(
    private val authRepository: AuthRepository,
    devLoginVisible: Boolean,
) : ViewModel() {

    /**
     * devLoginVisible is fixed at construction; every later copy() keeps it.
     */
    private val _state = MutableStateFlow(LoginUiState(devLoginVisible = devLoginVisible))
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /** Получает authorization_url от бэка. Экран сам его открывает. */
    fun startYandexLogin() {
        // Clear the previous URL and error first, so an old authorization URL is not opened again
        // while a new one is being fetched.
        _state.value = _state.value.copy(isLoading = true, error = null, authorizationUrl = null)
        viewModelScope.launch {
            runCatching {
                authRepository.startYandexOAuth()
            }
                .onSuccess { resp ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        authorizationUrl = resp.authorizationUrl,
                    )
                }
                .onFailure { ex ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = ex.message ?: "Не удалось запустить авторизацию",
                    )
                }
        }
    }

    /** URL уже открыт — сбрасываем его, чтобы не открыть повторно. */
    fun authorizationUrlHandled() {
        _state.value = _state.value.copy(authorizationUrl = null)
    }

    /** Обменивает code и state из redirect на сессию. */
    fun completeOAuth(code: String, state: String, onDone: (Boolean) -> Unit) {
        _state.value = _state.value.copy(isLoading = true)
        viewModelScope.launch {
            val ok = runCatching {
                authRepository.completeOAuth(code, state)
            }.isSuccess
            _state.value = _state.value.copy(
                isLoading = false,
                error = if (ok) null else "OAuth не удался, попробуйте ещё раз",
            )
            // onDone runs only after the state update, with false on any failure. If the ViewModel
            // is cleared first, the coroutine is cancelled and onDone is never called.
            onDone(ok)
        }
    }

    /** Локальный dev-вход по e-mail без OAuth. */
    fun devLogin(onDone: (Boolean) -> Unit) {
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Failure comes back as false rather than an exception, so false always shows the
            // app_env message.
            val ok = authRepository.devLogin("dev@app.example")
            _state.value = _state.value.copy(
                isLoading = false,
                error = if (ok) null else "Dev-login недоступен (на бэке app_env != local)",
            )
            onDone(ok)
        }
    }

    companion object {
        fun factory(authRepository: AuthRepository, devLoginVisible: Boolean): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The factory ignores modelClass and always builds a LoginViewModel, so the cast
                // only holds when it is asked for this class.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    LoginViewModel(authRepository, devLoginVisible) as T
            }
    }
}
