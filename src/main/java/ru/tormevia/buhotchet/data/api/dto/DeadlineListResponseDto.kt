/*
 * Serializable wrapper for a response body holding a list of deadlines.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeadlineListResponseDto(
    val deadlines: List<DeadlineDto>
)
