/*
 * STAND-IN BACKEND for tests and the README's start command: the app's real backend and Yandex's
 * sign-in page can't be had here. One com.sun.net.httpserver server on localhost:8080 with only
 * the endpoints the app calls, its state in memory, JSON through the app's own DTOs:
 * - /stub/yandex/authorize stands in for Yandex's page: it redirects to
 *   buhotchet://oauth/callback?code=…&state=…; exchange checks code, state and the PKCE S256 rule;
 * - dev-login works only while appEnv is "local"; refresh rotates tokens, 401 for an unknown one;
 *   logout revokes; everything else needs a valid bearer token (else 401);
 * - deadlines are computed from the organisation and today's date; calc computes the УСН tax.
 */
package ru.tormevia.buhotchet.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import ru.tormevia.buhotchet.data.api.dto.DeadlineDto
import ru.tormevia.buhotchet.data.api.dto.DeadlineListResponseDto
import ru.tormevia.buhotchet.data.api.dto.DevLoginRequestDto
import ru.tormevia.buhotchet.data.api.dto.MeDto
import ru.tormevia.buhotchet.data.api.dto.OAuthExchangeRequestDto
import ru.tormevia.buhotchet.data.api.dto.OAuthStartResponseDto
import ru.tormevia.buhotchet.data.api.dto.OrgListItemDto
import ru.tormevia.buhotchet.data.api.dto.OrgListResponseDto
import ru.tormevia.buhotchet.data.api.dto.RefreshRequestDto
import ru.tormevia.buhotchet.data.api.dto.ReportCreateDto
import ru.tormevia.buhotchet.data.api.dto.ReportPatchDto
import ru.tormevia.buhotchet.data.api.dto.ReportResponseDto
import ru.tormevia.buhotchet.data.api.dto.TokenResponseDto
import ru.tormevia.buhotchet.data.api.dto.UsnCalcRequestDto
import ru.tormevia.buhotchet.data.api.dto.UsnCalculationResponseDto
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

/**
 * Serves, in memory, the HTTP endpoints the app calls: every request goes through one handler that
 * routes by path, turns a thrown Status into that status code and any other failure into 400, and
 * always closes the exchange. Sign-in needs its calls in order: start stores the PKCE challenge
 * under a new state, authorize maps a fresh code to that state, and exchange removes both, so each
 * can be used once, before a session is issued. Refresh and every protected route then find the
 * session by its current tokens. Reports live in a map keyed by id, and finalize answers 409 until
 * a calc has stored a result, which a later patch clears again.
 */
class StubBackend(
    var orgs: List<OrgListItemDto> = DEFAULT_ORGS,
    var appEnv: String = "local",
    /** Lifetime of issued access tokens in seconds; 0 makes every token stale at once. */
    var expiresIn: Int = 3600,
    private val today: () -> LocalDate = LocalDate::now,
    port: Int = 8080,
) : AutoCloseable {
    private class Session(var access: String, var refresh: String) {
        val id = UUID.randomUUID().toString()
    }
    private class Report(val orgId: String, var dto: ReportResponseDto, var input: UsnCalcRequestDto?) {
        var calculation: UsnCalculationResponseDto? = null
    }
    private class Status(val code: Int) : Exception()

    private val json = Json { ignoreUnknownKeys = true }
    private val base = "http://localhost:$port"
    private val sessions = mutableListOf<Session>()
    private val challengeByState = mutableMapOf<String, String>()
    private val stateByCode = mutableMapOf<String, String>()
    private val reports = mutableMapOf<String, Report>()

    /** Inputs of the report saves (create and patch) and calculations, in order. */
    val savedInputs = mutableListOf<Pair<String, UsnCalcRequestDto?>>()
    @Volatile var refreshCount = 0
        private set

    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { ex ->
            try {
                ex.route()
            } catch (e: Status) {
                ex.send(e.code, "{}")
            } catch (e: Exception) {
                ex.send(400, "{}")
            } finally {
                ex.close()
            }
        }
        start()
    }

    override fun close() = server.stop(0)

    private fun HttpExchange.route() {
        val path = requestURI.path
        val query = requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val orgPath = Regex("/v1/orgs/([^/]+)(/.*)?").matchEntire(path)
        when {
            path == "/v1/auth/oauth/yandex/start" -> {
                if (query["code_challenge_method"] != "S256") throw Status(400)
                val state = UUID.randomUUID().toString()
                challengeByState[state] = query["code_challenge"] ?: throw Status(400)
                reply(OAuthStartResponseDto("$base/stub/yandex/authorize?state=$state", state))
            }
            // Redirects at once with a fresh code and shows no sign-in or consent step, unlike
            // Yandex's page, which has the user log in and allow access first; it reads only the
            // state parameter and ignores every other query parameter.
            path == "/stub/yandex/authorize" -> {
                val state = query["state"]?.takeIf { it in challengeByState } ?: throw Status(400)
                val code = UUID.randomUUID().toString()
                stateByCode[code] = state
                responseHeaders.add("Location", "buhotchet://oauth/callback?code=$code&state=$state")
                send(302, "")
            }
            path == "/v1/auth/oauth/yandex/exchange" -> {
                val body = read<OAuthExchangeRequestDto>()
                val state = stateByCode.remove(body.code)
                val challenge = challengeByState.remove(body.state)
                if (state != body.state || challenge == null || s256(body.codeVerifier) != challenge) throw Status(400)
                reply(issue())
            }
            path == "/v1/auth/dev-login" -> {
                read<DevLoginRequestDto>()
                if (appEnv != "local") throw Status(403)
                reply(issue())
            }
            path == "/v1/auth/refresh" -> {
                val token = read<RefreshRequestDto>().refreshToken
                val session = sessions.find { it.refresh == token } ?: throw Status(401)
                refreshCount++
                session.access = UUID.randomUUID().toString()
                session.refresh = UUID.randomUUID().toString()
                reply(tokens(session))
            }
            path == "/v1/auth/logout" -> {
                sessions.remove(session())
                send(204, "")
            }
            path == "/v1/auth/me" -> {
                reply(MeDto("user-1", session().id, email = "dev@app.example", displayName = "Анна"))
            }
            path == "/v1/orgs" -> {
                session()
                reply(OrgListResponseDto(orgs))
            }
            orgPath != null -> {
                session()
                val org = orgs.find { it.id == orgPath.groupValues[1] } ?: throw Status(404)
                orgRoute(org, orgPath.groupValues[2], query)
            }
            else -> throw Status(404)
        }
    }

    private fun HttpExchange.orgRoute(org: OrgListItemDto, rest: String, query: Map<String, String>) {
        val reportPath = Regex("/reports/([^/]+)(/calc|/finalize)?").matchEntire(rest)
        val report = reportPath?.let { reports[it.groupValues[1]]?.takeIf { r -> r.orgId == org.id } ?: throw Status(404) }
        when {
            rest == "/deadlines" ->
                reply(DeadlineListResponseDto(deadlines(org).take(query["limit"]?.toInt() ?: 10)))
            rest == "/reports" && requestMethod == "POST" -> {
                val body = read<ReportCreateDto>()
                val id = UUID.randomUUID().toString()
                val dto = ReportResponseDto(
                    id, body.formType, body.kndCode, body.formVersion, body.periodKind, body.periodYear, "draft",
                )
                reports[id] = Report(org.id, dto, body.inputData)
                savedInputs += "create" to body.inputData
                reply(dto)
            }
            report != null && reportPath.groupValues[2] == "" && requestMethod == "PATCH" -> {
                report.input = read<ReportPatchDto>().inputData
                report.calculation = null
                savedInputs += "patch" to report.input
                reply(report.dto)
            }
            report != null && reportPath.groupValues[2] == "/calc" -> {
                val input = read<UsnCalcRequestDto>()
                savedInputs += "calc" to input
                report.calculation = calculate(input, org.hasEmployees)
                reply(report.calculation!!)
            }
            report != null && reportPath.groupValues[2] == "/finalize" -> {
                val calc = report.calculation ?: throw Status(409)
                report.dto = report.dto.copy(
                    status = "finalized",
                    payableAmount = calc.yearTaxAfterAdvances,
                    filesReady = true,
                    xmlFileId = UUID.randomUUID().toString(),
                )
                reply(report.dto)
            }
            else -> throw Status(404)
        }
    }

    /** УСН deadlines from today on: the declaration and the tax for last year, this year's advances. */
    private fun deadlines(org: OrgListItemDto): List<DeadlineDto> {
        if (!org.taxSystem.startsWith("usn")) return emptyList()
        val now = today()
        val ip = org.opf == "ИП"
        return (now.year..now.year + 1).flatMap { y ->
            listOf(
                Triple("Декларация УСН за ${y - 1} год", "declaration", LocalDate.of(y, if (ip) 4 else 3, 25)),
                Triple("Налог УСН за ${y - 1} год", "payment", LocalDate.of(y, if (ip) 4 else 3, 28)),
                Triple("Аванс УСН за I квартал $y", "advance", LocalDate.of(y, 4, 28)),
                Triple("Аванс УСН за полугодие $y", "advance", LocalDate.of(y, 7, 28)),
                Triple("Аванс УСН за 9 месяцев $y", "advance", LocalDate.of(y, 10, 28)),
            ).map { (title, kind, baseDate) ->
                // A deadline that falls on a weekend moves to the next Monday.
                var date = baseDate
                while (date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY) date = date.plusDays(1)
                val declaration = kind == "declaration"
                DeadlineDto(
                    title = title,
                    kind = kind,
                    deadlineDate = date.toString(),
                    baseDate = baseDate.toString(),
                    legalBasis = if (declaration) "ст. 346.23 НК РФ" else "ст. 346.21 НК РФ",
                    formType = if (declaration) "usn_declaration" else null,
                    periodKind = if (declaration) "year" else null,
                    periodYear = if (declaration) y - 1 else y,
                    daysUntil = ChronoUnit.DAYS.between(now, date).toInt(),
                )
            }
        }.filter { it.daysUntil >= 0 }.sortedBy { it.deadlineDate }
    }

    /**
     * Tax per cumulative period = base × rate. Income: the paid contributions reduce it, at most
     * by half when the organisation has employees. Income minus expenses: losses reduce the year's
     * base; the minimum tax is 1% of the year's income and applies when it exceeds the tax.
     * Then the advances paid are subtracted.
     */
    private fun calculate(r: UsnCalcRequestDto, hasEmployees: Boolean): UsnCalculationResponseDto {
        val rate = money(r.rate).movePointLeft(2)
        val income = listOf(r.incomeByPeriod.q1, r.incomeByPeriod.h1, r.incomeByPeriod.m9, r.incomeByPeriod.year).map(::money)
        val withExpenses = r.objectKind == "income_expense"
        val expenses = r.expensesByPeriod?.let { listOf(it.q1, it.h1, it.m9, it.year).map(::money) }
        val bases = income.mapIndexed { i, inc ->
            if (!withExpenses) inc
            else {
                val base = (inc - (expenses?.get(i) ?: BigDecimal.ZERO)).max(BigDecimal.ZERO)
                if (i == 3) base - money(r.lossesCarryforward).min(base) else base
            }
        }
        val taxes = bases.map { it * rate }
        val c = r.deductibleContributions
        val yearContrib = money(c.fixedContribIp) + money(c.additional1pct) + money(c.employeeContributions) + money(c.tradeFee)
        val paid = c.paidByPeriod?.let { listOf(it.q1, it.h1, it.m9, it.year).map(::money) }
            ?: listOf(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, yearContrib)
        val deductions = taxes.mapIndexed { i, tax ->
            if (withExpenses) BigDecimal.ZERO
            else paid[i].min(if (hasEmployees) tax.divide(BigDecimal(2)) else tax)
        }
        val minTax = if (withExpenses) income[3].movePointLeft(2) else null
        val useMinimum = minTax?.let { it > taxes[3] }
        val afterDeductions = if (useMinimum == true) minTax else taxes[3] - deductions[3]
        val advances = r.advancePayments.let { money(it.q1) + money(it.h1) + money(it.m9) }
        return UsnCalculationResponseDto(
            taxQ1 = fmt(taxes[0]), taxH1 = fmt(taxes[1]), tax9m = fmt(taxes[2]), taxYear = fmt(taxes[3]),
            deductionsQ1 = fmt(deductions[0]), deductionsH1 = fmt(deductions[1]),
            deductions9m = fmt(deductions[2]), deductionsYear = fmt(deductions[3]),
            yearTaxAfterDeductions = fmt(afterDeductions),
            yearTaxAfterAdvances = fmt(afterDeductions - advances),
            minTax = minTax?.let(::fmt),
            useMinimum = useMinimum,
        )
    }

    private fun issue(): TokenResponseDto {
        val session = Session(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        sessions += session
        return tokens(session)
    }

    private fun tokens(s: Session) = TokenResponseDto(s.access, s.refresh, expiresIn)

    private fun HttpExchange.session(): Session {
        val bearer = requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return sessions.find { it.access == bearer } ?: throw Status(401)
    }

    private inline fun <reified T> HttpExchange.read(): T = json.decodeFromString(requestBody.readBytes().decodeToString())

    private inline fun <reified T> HttpExchange.reply(body: T) = send(200, json.encodeToString(body))

    private fun HttpExchange.send(code: Int, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) responseBody.write(bytes)
    }

    companion object {
        val DEFAULT_ORGS = listOf(
            OrgListItemDto("org-ip", "771234567890", "ИП", "ИП Иванова А. С.", "Индивидуальный предприниматель Иванова Анна Сергеевна", "usn_income"),
            OrgListItemDto("org-ooo", "7701234567", "ООО", "ООО «Ромашка»", "Общество с ограниченной ответственностью «Ромашка»", "usn_income_expense", hasEmployees = true),
        )

        fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

        private fun money(s: String): BigDecimal = s.trim().replace(',', '.').toBigDecimalOrNull() ?: throw Status(422)

        private fun fmt(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }
}
