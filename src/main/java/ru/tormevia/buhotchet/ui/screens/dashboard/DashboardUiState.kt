package ru.tormevia.buhotchet.ui.screens.dashboard

import androidx.annotation.StringRes
import ru.tormevia.buhotchet.data.api.dto.DeadlineDto
import ru.tormevia.buhotchet.data.api.dto.OrgListItemDto

/**
 * UI-состояние главного экрана: приветствие, организации и ближайшие сроки (с организацией).
 */
data class DashboardUiState(
    val isLoading: Boolean = true,
    val displayName: String? = null,
    val organizations: List<OrgListItemDto> = emptyList(),
    val deadlines: List<Pair<OrgListItemDto, DeadlineDto>> = emptyList(),
    /** error_no_network / error_unauthorized / error_generic, когда загрузка не удалась. */
    @StringRes val errorRes: Int? = null,
)
