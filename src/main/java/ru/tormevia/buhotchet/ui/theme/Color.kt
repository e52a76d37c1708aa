/*
 * ARGB color constants that Theme.kt maps onto Material 3 color roles. There is a full light set
 * and a smaller dark set, and each "On" color is the content color drawn over its paired
 * background.
 */
package ru.tormevia.buhotchet.ui.theme

import androidx.compose.ui.graphics.Color

val BrandPrimary = Color(0xFF254261)
val BrandPrimaryContainer = Color(0xFFD5E2EE)
val BrandOnPrimary = Color(0xFFFFFFFF)
val BrandOnPrimaryContainer = Color(0xFF0F2236)
val BrandAccent = Color(0xFF1A3C5E)
val BrandOnAccent = Color(0xFFFFFFFF)
/**
 * Theme.kt uses this as the tertiary role in both the light and the dark scheme.
 */
val BrandSuccess = Color(0xFF679267)         // зелёный — успех
val BrandOnSuccess = Color(0xFFFFFFFF)
val BrandBackground = Color(0xFFF4F7F6)
val BrandOnBackground = Color(0xFF333333)
val BrandSurface = Color(0xFFFFFFFF)
val BrandOnSurface = Color(0xFF333333)
val BrandSurfaceVariant = Color(0xFFEEF2F0)
val BrandOnSurfaceVariant = Color(0xFF5A6B73)
val BrandError = Color(0xFFD52B2B)           // красный
val BrandOnError = Color(0xFFFFFFFF)
val BrandOutline = Color(0xFFC6D3CF)

// Тёмная тема.
val BrandDarkBackground = Color(0xFF0F1C29)
/**
 * These are the only dark-specific values; the dark scheme reuses the accent, success and error
 * constants from the light set.
 */
val BrandDarkSurface = Color(0xFF1B2B3A)
val BrandDarkOnBackground = Color(0xFFE6EEF4)
val BrandDarkOnSurface = Color(0xFFE6EEF4)
val BrandDarkPrimary = Color(0xFFA3C3E0)
val BrandDarkOnPrimary = Color(0xFF0F2236)
