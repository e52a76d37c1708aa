/*
 * Declares Retrofit calls that list organisations and fetch one organisation's deadlines by its id
 * as a path segment.
 */
package ru.tormevia.buhotchet.data.api

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import ru.tormevia.buhotchet.data.api.dto.DeadlineListResponseDto
import ru.tormevia.buhotchet.data.api.dto.OrgListResponseDto

interface OrgsApi {
    @GET("/v1/orgs")
    suspend fun list(): OrgListResponseDto

    /**
     * Callers that omit limit send limit=10.
     */
    @GET("/v1/orgs/{orgId}/deadlines")
    suspend fun deadlines(
        @Path("orgId") orgId: String,
        @Query("limit") limit: Int = 10,
    ): DeadlineListResponseDto
}
