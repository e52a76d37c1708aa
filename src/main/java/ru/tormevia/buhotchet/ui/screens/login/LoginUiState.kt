package ru.tormevia.buhotchet.ui.screens.login

/**
 * UI-состояние экрана логина.
 *
 * State тривиален, поэтому это не sealed-иерархия, а
 * data class с полями — когда переходов state не много.
 */
data class LoginUiState(
    val isLoading: Boolean = false,
    val authorizationUrl: String? = null, // заполняется → UI открывает страницу авторизации
    val error: String? = null,
    /** Показывать ли кнопку локального dev-входа. */
    val devLoginVisible: Boolean = false,
)
