/*
 * Declares Retrofit calls for the reports of one organisation: create, patch, run the USN
 * calculation, finalize, and download the XML or PDF file. Every call after create is addressed by
 * both orgId and reportId, so callers must carry both ids between calls.
 */
package ru.tormevia.buhotchet.data.api

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import ru.tormevia.buhotchet.data.api.dto.ReportCreateDto
import ru.tormevia.buhotchet.data.api.dto.ReportPatchDto
import ru.tormevia.buhotchet.data.api.dto.ReportResponseDto
import ru.tormevia.buhotchet.data.api.dto.UsnCalcRequestDto
import ru.tormevia.buhotchet.data.api.dto.UsnCalculationResponseDto

interface ReportsApi {
    @POST("/v1/orgs/{orgId}/reports")
    suspend fun create(
        @Path("orgId") orgId: String,
        @Body body: ReportCreateDto,
    ): ReportResponseDto

    @PATCH("/v1/orgs/{orgId}/reports/{reportId}")
    suspend fun patch(
        @Path("orgId") orgId: String,
        @Path("reportId") reportId: String,
        @Body body: ReportPatchDto,
    ): ReportResponseDto

    /**
     * The calculation takes its own request body and returns a calculation result rather than the
     * report.
     */
    @POST("/v1/orgs/{orgId}/reports/{reportId}/calc")
    suspend fun calc(
        @Path("orgId") orgId: String,
        @Path("reportId") reportId: String,
        @Body body: UsnCalcRequestDto,
    ): UsnCalculationResponseDto

    @POST("/v1/orgs/{orgId}/reports/{reportId}/finalize")
    suspend fun finalize(
        @Path("orgId") orgId: String,
        @Path("reportId") reportId: String,
    ): ReportResponseDto

    @Streaming
    @GET("/v1/orgs/{orgId}/reports/{reportId}/files/xml")
    suspend fun downloadXml(
        @Path("orgId") orgId: String,
        @Path("reportId") reportId: String,
    ): ResponseBody

    /**
     * The same streaming rule as the XML download applies here.
     */
    @Streaming
    @GET("/v1/orgs/{orgId}/reports/{reportId}/files/pdf")
    suspend fun downloadPdf(
        @Path("orgId") orgId: String,
        @Path("reportId") reportId: String,
    ): ResponseBody
}
