/*
 * Holds a titled, ordered list of UsnStepDto steps for kotlinx.serialization.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UsnResultBlockDto(val title: String, val steps: List<UsnStepDto>)
