/*
 * Shows a video export on screen and drives it. ExportScreenContent builds the VideoExporter
 * through the factory, passing the exporter id in the creation extras, and hands it to
 * ExportScreen. ExportScreen sends the start action to VideoExportService. It watches two LiveData
 * values: the status from exportResultView and the result from progressState. It passes each new
 * status to ExportStatusHandler, together with a save action and a cleanup action. ExportContent
 * draws the frame, the progress text and, once the result is ExportFinished, the share and done
 * buttons. Pressing back while the export runs asks for confirmation before the stop action is
 * sent.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.rennovel.voice.R
import com.rennovel.voice.export.VideoExportService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** VideoExportActivity's content (kind 1): the export screen of the exporter with this id. */
class ExportScreenContent(
    val activity: AppCompatActivity,
    val uri: Uri?,
    val exporterId: String,
    val kind: Int,
) : (Composer, Int) -> Unit {
    /**
     * Keyed on exporterId, so a recomposition reuses the same exporter and only a new id builds a
     * new one.
     */
    override fun invoke(composer: Composer, changed: Int) = composer.call {
        val exporter = remember(exporterId) {
            val extras = MutableCreationExtras().apply { set(ExportKeys.EXPORT_ID, exporterId) }
            VideoExporter.factory.value.create(VideoExporter::class, extras)
        }
        ExportScreen(exporter, uri, exporterId)
    }
}

/**
 * The export screen: starts the export service for the exporter, shows the export's progress and result, saves the
 * finished video to the album, and offers share and done; back while exporting asks whether to stop.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExportScreen(viewModel: VideoExporter, uri: Uri?, exporterId: String, modifier: Modifier = Modifier) {
    // The cast requires the composition to be hosted by an AppCompatActivity.
    val activity = LocalContext.current as AppCompatActivity
    val exporterState = viewModel.exportResultView.observeAsState()
    // Starting at ExportResult.None means the value is never null; ExportContent uses None to show
    // the spinner.
    val progressState = viewModel.progressState.observeAsState(ExportResult.None)
    val dialogState = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Launching in viewModelScope on Dispatchers.IO means leaving this composition does not cancel
    // a save that has already started.
    val saveAction: (File, Boolean) -> Unit = remember(viewModel) {
        { file, deleteSource -> viewModel.viewModelScope.launch(Dispatchers.IO) { saveEditedVideo(file, viewModel, activity, deleteSource) } }
    }
    // Opcode 29 runs ExportStepAction's default branch. It deletes filesDir/exportingVideo and
    // clears the shared session's job and listener.
    val cancelAction = remember(viewModel) { ExportStepAction(29, viewModel, activity) }
    // Keyed on exporterId, so the start intent is sent once per id and not on every recomposition.
    LaunchedEffect(exporterId) {
        val intent = Intent(activity, VideoExportService::class.java)
        intent.action = "startExportAction"
        intent.putExtra("exporter_id", exporterId)
        activity.startService(intent)
    }
    // Restarts only when the status value changes. A new status cancels the previous handler's
    // coroutine and runs the handler again.
    LaunchedEffect(exporterState.value) {
        ExportStatusHandler(saveAction, cancelAction, activity, exporterState, progressState).handleExportStatus()
    }
    val exporting = exporterState.value.let { it == null || it is ExportProgress }
    // The top-bar back button and the system back button share this action: while exporting they
    // open the stop dialog, otherwise they finish the activity.
    val backAction = { if (exporting) dialogState.value = true else activity.finish() }
    BackHandler(onBack = backAction)
    // Share runs ShareFileLambda in this composition's scope. Done is opcode 27: it cancels
    // notification 101, finishes the activity, tracks the click and closes the Flutter route.
    Scaffold(
        modifier,
        topBar = { TopAppBar(title = {}, navigationIcon = { TextButton(onClick = backAction) { Text(stringResource(R.string.export_back)) } }) },
    ) { padding ->
        ExportContent(
            Modifier.padding(padding), uri, exporterState, progressState,
            primaryAction = {
                scope.launch { ShareFileLambda(exporterState.value!!, progressState.value, activity).invoke(this) }
            },
            secondaryAction = ExportStepAction(27, activity, { activity.finish() }),
        )
    }
    // Confirming runs opcode 28, which hides the dialog and sends stopExportAction to the service;
    // dismissing only hides the dialog.
    if (dialogState.value) {
        AlertDialog(
            onDismissRequest = { dialogState.value = false },
            title = { Text(stringResource(2131886801)) },
            text = { Text(stringResource(2131886674)) },
            confirmButton = { TextButton(onClick = ExportStepAction(28, activity, dialogState)) { Text(stringResource(2131886273)) } },
            dismissButton = { TextButton(onClick = { dialogState.value = false }) { Text(stringResource(2131886262)) } },
        )
    }
}

/** The video's frame, the export's progress or result, and (once the video is in the album) share and done. */
@Composable
fun ExportContent(
    modifier: Modifier,
    uri: Uri?,
    exporter: State<ExportStatus?>,
    state: State<ExportResult>,
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
) {
    Column(modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        val status = exporter.value
        Box(Modifier.size(240.dp).clip(RoundedCornerShape(8.dp)).background(Color.DarkGray), contentAlignment = Alignment.Center) {
            // The spinner shows only while there is no result yet and the status is not a failure.
            if (state.value == ExportResult.None && status !is ExportFailed) CircularProgressIndicator()
        }
        Spacer(Modifier.height(24.dp))
        // A failure takes precedence over a finished result. Otherwise the percentage is
        // truncated, so a fraction of 0.426 shows 42, and a status that is not ExportProgress
        // shows 0.
        Text(
            when {
                status is ExportFailed -> stringResource(R.string.export_failed)
                state.value is ExportFinished -> stringResource(R.string.export_complete)
                else -> stringResource(R.string.export_progress, ((status as? ExportProgress)?.fraction ?: 0f).times(100).toInt())
            }
        )
        Spacer(Modifier.weight(1f))
        // The buttons depend on the result state, not the status, so they appear only once the
        // result is ExportFinished.
        if (state.value is ExportFinished) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = primaryAction, Modifier.weight(1f)) { Text(stringResource(R.string.export_share)) }
                Button(onClick = secondaryAction, Modifier.weight(1f)) { Text(stringResource(R.string.export_done)) }
            }
        }
    }
}
