package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.Serializable

/** Exposes organizations through {@code organizations}. */
@Serializable
data class OrgListResponseDto(
  val organizations: List<OrgListItemDto>,
)
