/*
 * Stateless Compose building blocks for step-by-step wizard screens: a title bar, a strip of
 * numbered steps, an error banner, a scrolling step body, card sections, radio rows and a footer
 * with back and primary buttons. None of them keeps state of its own. The step number, the
 * selection, the busy flag and the texts all come from the caller, and every tap goes back through
 * a callback. The caller therefore owns navigation between steps and decides when each part is
 * shown.
 */
package ru.tormevia.buhotchet.ui.components.wizard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Заголовок визарда с кнопкой закрытия. */
@Composable
fun WizardTopBar(title: String, subtitle: String, onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primary)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the two title lines all the width the close button leaves, which keeps
        // the button at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onPrimary)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimary)
        }
        TextButton(onClick = onClose) { Text("Закрыть", color = MaterialTheme.colorScheme.onPrimary) }
    }
}

/** Шаги 1..steps.size; текущий выделен, пройденные можно нажать, чтобы вернуться. */
@Composable
fun WizardStepper(steps: List<String>, current: Int, onJump: (Int) -> Unit) {
    // Horizontal scrolling lets a long list of step labels overflow sideways instead of squeezing
    // the buttons.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        steps.forEachIndexed { index, label ->
            val step = index + 1
            // Steps are counted from 1, so current must use the same 1-based count. Only steps
            // before current are enabled. For example, with current = 3, steps 1 and 2 call onJump
            // and steps 3 onward cannot be tapped, so this strip can only move the wizard
            // backward.
            TextButton(onClick = { onJump(step) }, enabled = step < current) {
                Text(
                    "$step. $label",
                    color = if (step == current) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = if (step == current) MaterialTheme.typography.labelLarge
                    else MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

@Composable
fun WizardError(message: String) {
    // Full-width banner on the error container colours. The caller decides when to show it by
    // calling it or not.
    Text(
        message,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(12.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
    )
}

/** Прокручиваемая область шага. */
@Composable
fun WizardContent(content: @Composable ColumnScope.() -> Unit) {
    // The column fills the space its parent gives and scrolls inside it. The 12 dp spacing
    // separates the sections that a step stacks.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
fun WizardSection(title: String, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // A card holding a title, an optional subtitle and the section's content below them, in that
    // order.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            subtitle?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            content()
        }
    }
}

@Composable
fun WizardRadioOption(selected: Boolean, title: String, subtitle: String?, onClick: () -> Unit) {
    // The whole row and the radio button both call the same onClick, so tapping the label selects
    // the option as well.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Column {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            subtitle?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Назад (если есть куда) и основная кнопка; над ними — сообщение о завершении. */
@Composable
fun WizardFooter(
    onBack: (() -> Unit)?,
    onNext: () -> Unit,
    nextLabel: String,
    busy: Boolean,
    nextEnabled: Boolean = true,
    doneMessage: String? = null,
) {
    // doneMessage, when given, sits above the buttons in the tertiary colour.
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        doneMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.titleSmall)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Passing null for onBack hides the back button, for a step with nothing before it.
            if (onBack != null) {
                OutlinedButton(onClick = onBack, enabled = !busy) { Text("Назад") }
            }
            // While busy both buttons are disabled, so a second tap cannot start another action
            // during one in flight. Next also needs nextEnabled, which lets the caller block
            // advancing on bad input.
            Button(onClick = onNext, modifier = Modifier.weight(1f), enabled = nextEnabled && !busy) {
                // While busy a small spinner is placed inside the button before the label.
                if (busy) CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), strokeWidth = 2.dp)
                Text(nextLabel)
            }
        }
    }
}
