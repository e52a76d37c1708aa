/*
 * Drives a seven-step report wizard by keeping one UsnWizardState in a StateFlow that setter
 * methods replace through update. goNext validates the current step with canAdvance, then saves a
 * draft and only on success moves to the next step. The first save creates the report and stores
 * its id, and later saves patch it. runCalc and runFinalize work only after that id exists, and
 * runFinalize also needs a calculation. The busy flag set around each network call makes
 * navigation and repeated saves no-ops until the call ends.
 */
package ru.tormevia.buhotchet.ui.screens.wizard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.tormevia.buhotchet.data.api.ReportsApi
import ru.tormevia.buhotchet.data.api.dto.DeductibleContributionsDto
import ru.tormevia.buhotchet.data.api.dto.ExpensesByPeriodDto
import ru.tormevia.buhotchet.data.api.dto.IncomeByPeriodDto
import ru.tormevia.buhotchet.data.api.dto.ReportCreateDto
import ru.tormevia.buhotchet.data.api.dto.ReportPatchDto
import ru.tormevia.buhotchet.data.api.dto.UsnCalcRequestDto

/**
 * Returns a copy with only the field for the given period replaced: H1 with "500" changes h1 and
 * keeps q1, m9 and year.
 */
private fun IncomeByPeriodDto.withPeriod(period: QuarterPeriod, v: String): IncomeByPeriodDto = when (period) {
    QuarterPeriod.Q1 -> copy(q1 = v)
    QuarterPeriod.H1 -> copy(h1 = v)
    QuarterPeriod.M9 -> copy(m9 = v)
    QuarterPeriod.YEAR -> copy(year = v)
}

/**
 * Same mapping as above, written again because the expenses DTO is a separate type.
 */
private fun ExpensesByPeriodDto.withPeriod(period: QuarterPeriod, v: String): ExpensesByPeriodDto = when (period) {
    QuarterPeriod.Q1 -> copy(q1 = v)
    QuarterPeriod.H1 -> copy(h1 = v)
    QuarterPeriod.M9 -> copy(m9 = v)
    QuarterPeriod.YEAR -> copy(year = v)
}

// ---------- ViewModel ----------

/**
 * VM визарда УСН. Создаётся через [factory].
 *
 * Черновик создаётся при первом успешном `goNext()` (create), на каждом
 * следующем next делается patch — последнее состояние уезжает в draft.
 */
class UsnWizardViewModel(
    private val orgId: String,
    private val objectKindInitial: String,
    private val rateInitial: String,
    private val reportsApi: ReportsApi,
) : ViewModel() {

    /**
     * Only orgId, object kind and rate come from the constructor; everything else starts from the
     * UsnWizardState defaults, so step is 1 and reportId is null.
     */
    private val _state = MutableStateFlow(
        UsnWizardState(orgId = orgId, objectKind = objectKindInitial, rate = rateInitial),
    )
    val state: StateFlow<UsnWizardState> = _state.asStateFlow()

    fun setPeriodYear(year: Int) = update { it.copy(periodYear = year) }

    fun setObjectKind(kind: String) = update { it.copy(objectKind = kind) }

    fun setRate(rate: String) = update { it.copy(rate = rate) }

    fun setIncome(period: QuarterPeriod, value: String) = update {
        it.copy(income = it.income.withPeriod(period, value))
    }

    fun setExpenses(period: QuarterPeriod, value: String) = update {
        it.copy(expenses = it.expenses.withPeriod(period, value))
    }

    fun setLosses(value: String) = update { it.copy(lossesCarryforward = value) }

    fun setContribFixed(value: String) = update { it.copy(contribFixed = value) }
    fun setContribAdd1pct(value: String) = update { it.copy(contribAdd1pct = value) }
    fun setContribEmployees(value: String) = update { it.copy(contribEmployees = value) }

    /**
     * YEAR leaves advances unchanged, and step 6 of canAdvance checks only q1, h1 and m9.
     */
    fun setAdvance(period: QuarterPeriod, value: String) = update {
        val a = it.advances
        val newA = when (period) {
            QuarterPeriod.Q1 -> a.copy(q1 = value)
            QuarterPeriod.H1 -> a.copy(h1 = value)
            QuarterPeriod.M9 -> a.copy(m9 = value)
            QuarterPeriod.YEAR -> a
        }
        it.copy(advances = newA)
    }

    /**
     * Ignored while busy, because goNext adds one to whatever step is current when its save
     * finishes.
     */
    fun goBack() {
        val s = _state.value
        if (s.step > 1 && !s.busy) {
            _state.value = s.copy(step = s.step - 1)
        }
    }

    fun goNext() {
        val s = _state.value
        // Step 7 is the last step. The busy check stops a second tap from starting a parallel
        // save, which could create two drafts before reportId is set.
        if (s.step >= 7 || s.busy) return
        if (!canAdvance(s)) return

        // На каждом next — PATCH/POST draft.
        _state.value = s.copy(busy = true, error = null)
        viewModelScope.launch {
            // Any exception from create or patch becomes a failure result, so the step stays where
            // it is.
            val result = runCatching { persistDraft() }
            _state.value = _state.value.copy(busy = false)
            if (result.isSuccess) {
                // Re-reads the state instead of using s, because persistDraft has just stored
                // reportId and a copy of s would drop it.
                _state.value = _state.value.copy(step = _state.value.step + 1)
            } else {
                _state.value = _state.value.copy(
                    error = "Не удалось сохранить черновик",
                )
            }
        }
    }

    /** Прыжок на уже пройденный шаг. */
    fun jumpToStep(targetStep: Int) {
        val s = _state.value
        // Only steps already reached can be targets: on step 5, jumping to 3 works and to 6 does
        // nothing. No draft is saved when jumping.
        if (targetStep in 1..s.step && !s.busy) {
            _state.value = s.copy(step = targetStep)
        }
    }

    fun runCalc() {
        val s = _state.value
        // Without a reportId, meaning before the first successful goNext, the call silently does
        // nothing.
        val id = s.reportId ?: return
        _state.value = s.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                // The request is built from the snapshot taken at call time, so edits made while
                // it runs are not included.
                val result = reportsApi.calc(s.orgId, id, buildCalcRequest(s))
                _state.value = _state.value.copy(busy = false, calculation = result)
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    busy = false,
                    error = e.message ?: "Не удалось рассчитать декларацию",
                )
            }
        }
    }

    fun runFinalize() {
        val s = _state.value
        val id = s.reportId ?: return
        // Finalizing is refused until a calculation has been stored by runCalc.
        if (s.calculation == null) return
        _state.value = s.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                val resp = reportsApi.finalize(s.orgId, id)
                _state.value = _state.value.copy(
                    busy = false,
                    finalized = true,
                    xmlFileId = resp.xmlFileId,
                )
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    busy = false,
                    error = e.message ?: "Не удалось финализировать",
                )
            }
        }
    }

    /** POST при первом save (reportId == null), PATCH на последующих. */
    private suspend fun persistDraft() {
        val s = _state.value
        // The same payload goes into both create and patch. Its expenses are null and its losses
        // are "0.00" unless the object kind is "income_expense".
        val payload = buildCalcRequest(s)
        val saved = if (s.reportId == null) {
            reportsApi.create(
                orgId = s.orgId,
                body = ReportCreateDto(
                    periodYear = s.periodYear,
                    inputData = payload,
                ),
            )
        } else {
            // The patch body carries no separate periodYear, so a changed year reaches the server
            // only as the year inside inputData.
            reportsApi.patch(
                orgId = s.orgId,
                reportId = s.reportId,
                body = ReportPatchDto(inputData = payload),
            )
        }
        // Reads the current state again rather than s, so edits made during the network call are
        // kept.
        _state.value = _state.value.copy(reportId = saved.id)
    }

    /**
     * Setters are not blocked while busy. A change made after persistDraft has read the state goes
     * out only with the next save.
     */
    private fun update(block: (UsnWizardState) -> UsnWizardState) {
        _state.value = block(_state.value)
    }

    companion object {
        /**
         * The returned factory ignores modelClass and always builds a UsnWizardViewModel bound to
         * these arguments.
         */
        fun factory(
            orgId: String,
            objectKind: String,
            rate: String,
            reportsApi: ReportsApi,
        ): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    UsnWizardViewModel(orgId, objectKind, rate, reportsApi) as T
            }

        /**
         * Checks only the step being left. Steps 1 and 7 always pass.
         */
        fun canAdvance(s: UsnWizardState): Boolean = when (s.step) {
            1 -> true
            2 -> s.periodYear in 2020..2030
            // parseMoney turns a comma into a dot, so "6,5" passes, while "6 %" or "1,234.5"
            // (which becomes "1.234.5") fail.
            3 -> parseMoney(s.rate) != null
            // Income is always checked. Expenses are checked only for "income_expense", so other
            // kinds may leave them unparsable.
            4 -> isMonotonic(s.income) &&
                (s.objectKind != "income_expense" || isMonotonic(s.expenses))
            5 -> parseMoney(s.contribFixed) != null &&
                parseMoney(s.contribAdd1pct) != null &&
                parseMoney(s.contribEmployees) != null
            6 -> parseMoney(s.advances.q1) != null &&
                parseMoney(s.advances.h1) != null &&
                parseMoney(s.advances.m9) != null
            else -> true
        }

        /**
         * Values must not decrease across periods: q1=100, h1=250, m9=250, year=400 passes, but
         * h1=90 fails. Any field that does not parse also fails.
         */
        private fun isMonotonic(p: IncomeByPeriodDto): Boolean {
            val q = parseMoney(p.q1) ?: return false
            val h = parseMoney(p.h1) ?: return false
            val m = parseMoney(p.m9) ?: return false
            val y = parseMoney(p.year) ?: return false
            return q <= h && h <= m && m <= y
        }

        private fun isMonotonic(p: ExpensesByPeriodDto): Boolean {
            val q = parseMoney(p.q1) ?: return false
            val h = parseMoney(p.h1) ?: return false
            val m = parseMoney(p.m9) ?: return false
            val y = parseMoney(p.year) ?: return false
            return q <= h && h <= m && m <= y
        }

        /** parseMoney: допускаем “,” или “.” как десятичный разделитель. */

        fun parseMoney(s: String): Double? =
            s.trim().replace(',', '.').toDoubleOrNull()

        /**
         * Собрать UsnCalcRequestDto из состояния стейта.
         * Деньги передаются строками в том виде, в каком их ввёл пользователь.
         * Расходы и перенос убытков учитываются только для объекта "income_expense".
         */
        private fun buildCalcRequest(s: UsnWizardState): UsnCalcRequestDto =
            UsnCalcRequestDto(
                year = s.periodYear,
                objectKind = s.objectKind,
                rate = s.rate,
                incomeByPeriod = s.income,
                expensesByPeriod = if (s.objectKind == "income_expense") s.expenses
                    else null,
                deductibleContributions = DeductibleContributionsDto(
                    fixedContribIp = s.contribFixed,
                    additional1pct = s.contribAdd1pct,
                    employeeContributions = s.contribEmployees,
                ),
                advancePayments = s.advances,
                lossesCarryforward = if (s.objectKind == "income_expense")
                    s.lossesCarryforward else "0.00",
            )
    }
}
