/*
 * Enumerates the four reporting periods the wizard edits values for.
 */
package ru.tormevia.buhotchet.ui.screens.wizard

enum class QuarterPeriod { Q1, H1, M9, YEAR }
