/*
 * Holds the query values for starting OAuth; only the code challenge has no default.
 */
package ru.tormevia.buhotchet.data.api.dto

data class OAuthStartQuery(
    val mode: String = "mobile",
    val codeChallenge: String,
    val codeChallengeMethod: String = "S256",
)
