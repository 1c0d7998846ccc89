/*
 * Draws a recording control: a status row that shows elapsed time while expanded, a round main
 * button, and side buttons to clear or submit. Each recomposition reads DurationState to decide
 * which pieces appear, and clicks go to its toggle, clear, submit and selectLanguage methods.
 * Locally remembered state counts denied microphone requests and opens two dialogs, a language
 * picker sheet and a permission rationale alert. The rationale alert is used once a request has
 * been denied, and a grant resets that count.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ripple as rememberRipple
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat

@Composable
fun DurationField(
    modifier: Modifier = Modifier,
    state: DurationState = rememberDurationState(),
) {
    val context = LocalContext.current
    val expanded = state.isExpanded()
    // Keyed on expanded, so the drawable is picked again only when the expanded flag flips.
    val icon = remember(expanded) {
        if (expanded) R.drawable.ic_arrow_drop_up else R.drawable.ic_arrow_drop_down
    }
    // Starts at 0 and is animated to 1 by the countdown effect below, which feeds the countdown
    // digit's scale.
    val scale = remember { Animatable(0f) }
    val menuOpen = remember { mutableStateOf(false) }
    val dialogOpen = remember { mutableStateOf(false) }
    // Counts denied microphone requests: a denial adds one and a grant resets it to 0, and any
    // value above 0 makes the next click show the rationale instead of asking again.
    var width by remember { mutableIntStateOf(0) }
    var pendingAction = remember { null }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        pendingAction = null
        if (granted) {
            width = 0
        } else {
            width++
        }
    }

    // Keyed on the expanded flag, so trackDuration is relaunched each time it changes, and the
    // previous run is cancelled with its key.
    LaunchedEffect(state.isExpanded()) {
        state.trackDuration()
    }
    LaunchedEffect(state.isCountingDown) {
        if (state.isCountingDown) {
            // Snapping to 0 first restarts the grow animation for every new countdown, so the
            // digit goes from scale 0.5 (0 / 2 + 0.5) up to 1.0 (1 / 2 + 0.5).
            scale.snapTo(0f)
            scale.animateTo(1f)
        }
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (state.isExpanded()) {
                Box(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(6.dp)
                        .background(MaterialTheme.colorScheme.error, CircleShape),
                )
            }
            Text(
                text = if (state.isExpanded()) {
                    // inWholeSeconds truncates, so 75.9 seconds is passed as 75.
                    TimeFormat.formatSeconds(state.duration.inWholeSeconds.toInt())
                } else {
                    stringResource(R.string.scroll_text)
                },
                modifier = Modifier,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Box(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth(),
        ) {
            // The delete button appears only when a recording exists and the control is not
            // expanded.
            if (!state.isExpanded() && state.hasRecording) {
                IconButton(
                    onClick = { state.clear() },
                    modifier = Modifier.align(Alignment.CenterStart),
                ) {
                    Icon(Icons.Filled.Delete, contentDescription = null)
                }
            }
            // The click checks the permission on every tap, because it can be revoked between
            // taps; only a granted permission reaches state.toggle.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(64.dp)
                    .background(brush = MaterialTheme.colorScheme.primaryGradient(), shape = CircleShape)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = rememberRipple(bounded = false, radius = 32.dp),
                        onClick = {
                            val granted = ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.RECORD_AUDIO,
                            ) == PackageManager.PERMISSION_GRANTED
                            if (granted) {
                                state.toggle()
                            } else if (width > 0) {
                                // One earlier denial is enough for this branch, so the system
                                // request is not shown again from this button.
                                menuOpen.value = true
                            } else {
                                // The launcher callback updates the denial count, and the user has
                                // to tap again to start.
                                launcher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (state.isCountingDown) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(2.dp)
                            .background(MaterialTheme.colorScheme.surface, CircleShape),
                    ) {
                        // Grows the countdown digit from half to full size.
                        val countdownScale = scale.value / 2f + 0.5f
                        Text(
                            text = state.countdown.value.toString(),
                            modifier = Modifier
                                .align(Alignment.Center)
                                .scale(countdownScale)
                                .gradientText(MaterialTheme.colorScheme.primaryGradient()),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.displaySmall,
                        )
                    }
                } else {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        tint = Color.White,
                    )
                }
            }
            // The submit button is hidden while expanded or counting down, just like the language
            // row below.
            if (!state.isExpanded() && !state.isCountingDown) {
                IconButton(
                    onClick = { state.submit() },
                    modifier = Modifier.align(Alignment.CenterEnd),
                ) {
                    Icon(Icons.Filled.Check, contentDescription = null)
                }
            }
        }
        Box(
            modifier = Modifier
                .padding(top = 24.dp)
                .height(40.dp),
        ) {
            // The language row opens the picker sheet, and the status text takes its place while a
            // recording or countdown is running.
            if (!state.isExpanded() && !state.isCountingDown) {
                DisplayNameRow(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable { dialogOpen.value = true },
                    displayName = state.selectedLanguage,
                )
            } else {
                Text(
                    text = stringResource(R.string.recording_status),
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
    // The picker is checked first, so if both flags are true only the language sheet is shown
    // until it closes.
    if (isDialogOpen(dialogOpen)) {
        AppDialog(DialogStyle.Sheet, DialogProperties()) {
            LanguagePicker(
                selected = state.selectedLanguage,
                onSelect = { language ->
                    state.selectLanguage(language)
                    dialogOpen.value = false
                },
            )
        }
    } else if (isMenuOpen(menuOpen)) {
        // Dismissing the rationale only clears its flag, so the denial count stays above 0 and
        // later clicks come back here.
        AppDialog(DialogStyle.Alert) {
            PermissionRationale(onDismiss = { menuOpen.value = false })
        }
    }
}

/**
 * Shows the chosen language name, or the unknown string when none is selected, with a trailing
 * drop-down arrow.
 */
@Composable
fun DisplayNameRow(
    modifier: Modifier = Modifier,
    displayName: AsrLanguage? = null,
) {
    Row(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = displayName?.displayName ?: stringResource(R.string.unknown),
            modifier = Modifier
                .padding(start = 16.dp)
                .weight(1f),
            maxLines = 1,
            // A selected language is shown in the regular text color, the placeholder muted.
            color = MaterialTheme.colorScheme.onSurface.takeIf { displayName != null }
                ?: MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .padding(8.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * Reading the state's value during composition subscribes the caller, so changing it recomposes
 * DurationField.
 */
fun isMenuOpen(state: MutableState<Boolean>): Boolean = state.value

fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value

/**
 * remember has no keys, so expanded is used only on the first composition and later values are
 * ignored.
 */
@Composable
fun rememberDurationState(expanded: Boolean = false): DurationState = remember { DurationState(expanded) }
