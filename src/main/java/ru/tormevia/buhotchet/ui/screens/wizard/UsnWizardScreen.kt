/*
 * Renders the seven-step wizard for the simplified-tax (УСН) declaration as a stateless view over
 * UsnWizardViewModel. The view model is built once from the org id, the initial object kind and
 * rate, and the app container's reportsApi. Its state flow drives everything drawn here: the
 * stepper, an optional error, the body of the current step and the footer. Every edit, step
 * change, calculation and finalization goes back through view-model methods. Steps 1–6 advance
 * with goNext, gated by canAdvance. Step 7 first offers runCalc, then runFinalize, and its
 * footer's forward button closes the screen.
 */
package ru.tormevia.buhotchet.ui.screens.wizard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.tormevia.buhotchet.BuhApp
import ru.tormevia.buhotchet.ui.components.wizard.WizardContent
import ru.tormevia.buhotchet.ui.components.wizard.WizardError
import ru.tormevia.buhotchet.ui.components.wizard.WizardFooter
import ru.tormevia.buhotchet.ui.components.wizard.WizardRadioOption
import ru.tormevia.buhotchet.ui.components.wizard.WizardSection
import ru.tormevia.buhotchet.ui.components.wizard.WizardStepper
import ru.tormevia.buhotchet.ui.components.wizard.WizardTopBar

/**
 * One label per step; the when below and the footer's step < 7 test both assume exactly these
 * seven, so adding a step means updating all three.
 */
private val STEPS = listOf("Начало", "Период", "Параметры", "Доходы", "Взносы", "Авансы", "Итог")

@Composable
fun UsnWizardScreen(
    orgId: String,
    objectKindInitial: String,
    rateInitial: String,
    onClose: () -> Unit,
) {
    // The cast throws ClassCastException if the application class is not BuhApp; the container
    // supplies the reportsApi the view model talks to.
    val ctx = LocalContext.current.applicationContext as BuhApp
    // viewModel() runs the factory only when no view model exists yet for this owner, so on
    // recomposition the org id, kind and rate passed in are ignored and the existing state
    // survives.
    val vm: UsnWizardViewModel = viewModel(
        factory = UsnWizardViewModel.factory(
            orgId,
            objectKindInitial,
            rateInitial,
            ctx.container.reportsApi,
        )
    )
    // Each new state emission recomposes the screen; s is the snapshot every step below reads
    // from.
    val s by vm.state.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        WizardTopBar(
            title = "Декларация УСН",
            subtitle = "КНД 1152017 · форма 5.09",
            onClose = onClose,
        )
        // Tapping a stepper item hands the step number to vm.jumpToStep; any checks on jumping
        // live in the view model, not here.
        WizardStepper(STEPS, s.step, vm::jumpToStep)

        // weight(1f) gives this column all height left after the top bar, stepper and footer,
        // keeping the footer pinned to the bottom.
        Column(modifier = Modifier.weight(1f)) {
            // The error banner, when present, sits above whatever step is shown.
            s.error?.let { WizardError(it) }
            WizardContent {
                // A step value outside 1..7 matches no branch and leaves the body empty.
                when (s.step) {
                    1 -> Step1Intro()
                    2 -> Step2Period(s.periodYear, vm::setPeriodYear)
                    3 -> Step3Params(s.objectKind, vm::setObjectKind, s.rate, vm::setRate)
                    4 -> Step4Income(s, vm)
                    5 -> Step5Contributions(s, vm)
                    6 -> Step6Advances(s, vm)
                    7 -> Step7Review(s, vm)
                }
            }
        }

        // Footer
        if (s.step < 7) {
            // On steps 1–6 the back handler is null on step 1, and the forward button stays
            // disabled until canAdvance(s) returns true. On step 7 the footer's forward action is
            // onClose itself. Its label reads "Готово" with a done message once finalized,
            // otherwise "Закрыть".
            WizardFooter(
                onBack = if (s.step > 1) ({ vm.goBack() }) else null,
                onNext = { vm.goNext() },
                nextLabel = "Далее",
                busy = s.busy,
                nextEnabled = UsnWizardViewModel.canAdvance(s),
            )
        } else {
            // Шаг 7: Назад + Закрыть/Готово
            WizardFooter(
                onBack = vm::goBack,
                onNext = onClose,
                nextLabel = if (s.finalized) "Готово" else "Закрыть",
                busy = s.busy,
                doneMessage = if (s.finalized) "✓ Декларация финализирована" else null,
            )
        }
    }
}

// ────────── Steps ──────────

@Composable
private fun Step1Intro() {
    // Static introduction; it collects no input and sets no state.
    WizardSection(title = "Декларация УСН") {
        Text(
            text = "Заполним декларацию по порядку: период, параметры объекта и ставку, доходы " +
                "(нарастающим итогом) и расходы (для УСН «Доходы−расходы»), страховые взносы " +
                "(вычитаются из налога), авансы. В шаге «Итог» мы запустим расчёт. " +
                "После финализации XML будет сохранён и доступен для скачивания.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun Step2Period(year: Int, onChange: (Int) -> Unit) {
    WizardSection(title = "Отчётный период") {
        Text("За какой год готовим декларацию?", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(8.dp))
        // Only these three years are offered; if the state holds any other year, for example 2023,
        // no option appears selected.
        val years = listOf(2024, 2025, 2026)
        // The subtitle marks 2025 as the default and 2026 as the next year; 2024 gets none.
        years.forEach { y ->
            WizardRadioOption(
                selected = year == y,
                title = "$y год",
                subtitle = when (y) { 2025 -> "по умолчанию"; 2026 -> "следующий"; else -> null },
                onClick = { onChange(y) },
            )
        }
    }
    WizardSection(title = "Сроки") {
        Text(
            text = "Сроки подачи декларации и уплаты налога зависят от статуса налогоплательщика — " +
                "проверьте календарь отчётности.",
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
    }
}

@Composable
private fun Step3Params(
    kind: String, onKindChange: (String) -> Unit,
    rate: String, onRateChange: (String) -> Unit,
) {
    // The literal codes "income" and "income_expense" must match the ones Step4Income and the view
    // model compare against. Any other value leaves both options unselected.
    WizardSection(title = "Объект налогообложения") {
        WizardRadioOption(
            selected = kind == "income",
            title = "Доходы",
            subtitle = "базовая ставка 6%",
            onClick = { onKindChange("income") },
        )
        WizardRadioOption(
            selected = kind == "income_expense",
            title = "Доходы минус расходы",
            subtitle = "базовая ставка 15%",
            onClick = { onKindChange("income_expense") },
        )
    }

    WizardSection(title = "Ставка налога, %") {
        // The rate is kept as raw text and forwarded on every keystroke with no parsing, so
        // non-numeric input reaches the view model as is.
        OutlinedTextField(
            value = rate,
            onValueChange = onRateChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ставка") },
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))
        // Any kind other than "income_expense", including an unrecognised one, gets the 6% hint.
        Text(
            text = if (kind == "income_expense")
                "Стандарт 15%. Регионы могут снизить до 5% (ст. 346.20 НК РФ, п.2). Для Крыма/Севастополя — 3%. Проверьте закон субъекта."
                else
                "В большинстве регионов 6%. Льготные ставки 0-5% для впервые зарегистрированных ИП или отдельных видов деятельности. Проверьте закон субъекта.",
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
    }
}

@Composable
private fun Step4Income(state: UsnWizardState, vm: UsnWizardViewModel) {
    WizardSection(
        title = "Доходы по периодам",
        subtitle = "Нарастающим итогом с начала года, в рублях.",
    ) {
        // Values are cumulative from January, so Q1 = 100000 and H1 = 250000 means 150000 earned
        // in the second quarter. Each row maps to its own QuarterPeriod key.
        MoneyRow("I квартал (янв-мар)", state.income.q1) { vm.setIncome(QuarterPeriod.Q1, it) }
        MoneyRow("Полугодие (янв-июн)", state.income.h1) { vm.setIncome(QuarterPeriod.H1, it) }
        MoneyRow("9 месяцев (янв-сен)", state.income.m9) { vm.setIncome(QuarterPeriod.M9, it) }
        MoneyRow("Год (янв-дек)", state.income.year) { vm.setIncome(QuarterPeriod.YEAR, it) }
    }

    // Expenses and past losses are shown only for the income-minus-expenses object. Switching back
    // to "income" just hides these rows; nothing here clears what the state already holds.
    if (state.objectKind == "income_expense") {
        WizardSection(
            title = "Расходы по периодам",
            subtitle = "Только для УСН «Доходы-Расходы».",
        ) {
            MoneyRow("I квартал", state.expenses.q1) { vm.setExpenses(QuarterPeriod.Q1, it) }
            MoneyRow("Полугодие", state.expenses.h1) { vm.setExpenses(QuarterPeriod.H1, it) }
            MoneyRow("9 месяцев", state.expenses.m9) { vm.setExpenses(QuarterPeriod.M9, it) }
            MoneyRow("Год", state.expenses.year) { vm.setExpenses(QuarterPeriod.YEAR, it) }
        }

        WizardSection(title = "Убытки прошлых лет") {
            // Losses carried forward form a single amount, not one per period.
            MoneyRow("Сумма убытков, ₽", state.lossesCarryforward) { vm.setLosses(it) }
        }
    }
}

@Composable
private fun Step5Contributions(state: UsnWizardState, vm: UsnWizardViewModel) {
    WizardSection(
        title = "Страховые взносы",
        subtitle = "Уплаченные в отчётном году суммы, нарастающим итогом.",
    ) {
        // Three separate contribution amounts are sent through separate setters, each as the raw
        // string typed.
        MoneyRow("Фиксированные взносы ИП", state.contribFixed) { vm.setContribFixed(it) }
        MoneyRow("Доп.взнос 1% (ИП)", state.contribAdd1pct) { vm.setContribAdd1pct(it) }
        MoneyRow("Взносы за работников", state.contribEmployees) { vm.setContribEmployees(it) }
    }

    WizardSection(title = "Подсказка") {
        Text(
            text = "По ст. 346.21 НК РФ уплаченные страховые взносы уменьшают налог УСН. " +
                "Дополнительный взнос 1% считается сверх 300 000 ₽ дохода.",
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
    }
}

@Composable
private fun Step6Advances(state: UsnWizardState, vm: UsnWizardViewModel) {
    WizardSection(
        title = "Уплаченные авансы",
        subtitle = "Суммы, фактически перечисленные в бюджет за отчётные периоды.",
    ) {
        // Only the three interim periods are asked for; unlike income there is no YEAR row here.
        MoneyRow("За I квартал", state.advances.q1) { vm.setAdvance(QuarterPeriod.Q1, it) }
        MoneyRow("За полугодие", state.advances.h1) { vm.setAdvance(QuarterPeriod.H1, it) }
        MoneyRow("За 9 месяцев", state.advances.m9) { vm.setAdvance(QuarterPeriod.M9, it) }
    }

    WizardSection(title = "Почему важно") {
        Text(
            text = "Аванс — кумулятивный расчёт за период: (налог за YTD минус вычет) минус " +
                "ранее уплаченное. Уплаченные авансы уменьшают сумму налога к доплате за год.",
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
    }
}

@Composable
private fun Step7Review(state: UsnWizardState, vm: UsnWizardViewModel) {
    WizardSection(title = "Расчёт декларации") {
        // With no calculation yet the section offers the calculate button. Once the calculation
        // exists, the button is replaced by its results.
        val c = state.calculation
        if (c == null) {
            Text(
                text = "Нажмите «Рассчитать», чтобы движок посчитал налог по заполненным данным.",
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            // Disabled while busy so runCalc cannot be fired twice; the spinner and "Считаю…" show
            // during the request.
            Button(
                onClick = vm::runCalc,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) {
                if (state.busy) {
                    CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), strokeWidth = 2.dp)
                    Text("Считаю…")
                } else {
                    Text("Рассчитать")
                }
            }
        } else {
            // taxYear and deductionsYear are always shown. The three nullable figures below appear
            // only when the calculation supplies them.
            KeyValueRow("Налог за год (₽)", c.taxYear)
            KeyValueRow("Применённые вычеты (₽)", c.deductionsYear)
            c.yearTaxAfterDeductions?.let { KeyValueRow("После вычетов (₽)", it) }
            c.yearTaxAfterAdvances?.let { KeyValueRow("К доплате (₽)", it) }
            c.minTax?.let { KeyValueRow("Минимальный налог (₽)", it) }
            // useMinimum is nullable, so comparing with true treats null the same as false and
            // hides the warning.
            if (c.useMinimum == true) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "⚠ Минимальный налог применяется (база × 1% > обычного расчёта).",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.error,
                    ),
                )
            }
        }
    }

    // Finalization is offered only between a finished calculation and finalization. Once
    // finalized, this block gives way to the "Готово" section below.
    if (state.calculation != null && !state.finalized) {
        WizardSection(
            title = "Финализация",
            subtitle = "После финализации XML сохраняется и становится доступен для скачивания.",
        ) {
            // Like the calculate button, it is disabled while busy to block a second runFinalize
            // during the request.
            Button(
                onClick = vm::runFinalize,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) {
                if (state.busy) {
                    CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), strokeWidth = 2.dp)
                    Text("Финализирую…")
                } else {
                    Text("Финализировать")
                }
            }
        }
    }

    if (state.finalized) {
        WizardSection(title = "Готово ✓") {
            Text(
                text = "Декларация сохранена. XML доступен для скачивания.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// ────────── Helpers ──────────

@Composable
private fun MoneyRow(label: String, value: String, onChange: (String) -> Unit) {
    // The label takes 1.3 parts of the width against 1 for the field, about 57% versus 43% of the
    // space left after the 8 dp gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(label, modifier = Modifier.weight(1.3f), style = MaterialTheme.typography.bodyMedium)
        // KeyboardType.Decimal only suggests a numeric keyboard and nothing filters the text, so
        // whatever is typed reaches onChange unchanged.
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }
}

@Composable
private fun KeyValueRow(key: String, value: String) {
    // SpaceBetween pushes the value to the right edge; the value is shown exactly as the
    // calculation supplies it, with no formatting here.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            key,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
        Text(
            value,
            style = MaterialTheme.typography.titleMedium.copy(
                color = MaterialTheme.colorScheme.primary,
            ),
        )
    }
}
