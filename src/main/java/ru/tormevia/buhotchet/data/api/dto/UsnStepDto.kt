/*
 * One step held as strings; formula and note default to null when absent from input.
 */
package ru.tormevia.buhotchet.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UsnStepDto(
    val line: String,
    val label: String,
    val value: String,
    val formula: String? = null,
    val note: String? = null,
)
