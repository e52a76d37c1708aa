/*
 * Builds the app's light and dark Material 3 color schemes from the brand constants. BuhTheme
 * picks one of them and wraps its content in MaterialTheme with the stock typography. Screens read
 * colors and text styles through MaterialTheme, so they must be composed inside BuhTheme to get
 * these values.
 */
package ru.tormevia.buhotchet.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(
    primary = BrandPrimary,
    onPrimary = BrandOnPrimary,
    primaryContainer = BrandPrimaryContainer,
    onPrimaryContainer = BrandOnPrimaryContainer,
    secondary = BrandAccent,
    onSecondary = BrandOnAccent,
    tertiary = BrandSuccess,
    onTertiary = BrandOnSuccess,
    background = BrandBackground,
    onBackground = BrandOnBackground,
    surface = BrandSurface,
    onSurface = BrandOnSurface,
    surfaceVariant = BrandSurfaceVariant,
    onSurfaceVariant = BrandOnSurfaceVariant,
    error = BrandError,
    onError = BrandOnError,
    outline = BrandOutline,
)

/**
 * Roles not passed here, such as primaryContainer, surfaceVariant, outline, onSecondary and
 * onTertiary, keep darkColorScheme's Material 3 defaults rather than the light brand values.
 */
private val DarkColors = darkColorScheme(
    primary = BrandDarkPrimary,
    onPrimary = BrandDarkOnPrimary,
    secondary = BrandAccent,
    tertiary = BrandSuccess,
    background = BrandDarkBackground,
    onBackground = BrandDarkOnBackground,
    surface = BrandDarkSurface,
    onSurface = BrandDarkOnSurface,
    error = BrandError,
    onError = BrandOnError,
)

/** Material 3's type scale as it comes. */
val buhTypography = Typography()

@Composable
fun BuhTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // By default the choice follows the system dark setting. Passing darkTheme explicitly
    // overrides it: true always selects DarkColors, and false always selects LightColors.
    val colors = if (darkTheme) DarkColors else LightColors
    MaterialTheme(
        colorScheme = colors,
        typography = buhTypography,
        content = content,
    )
}
