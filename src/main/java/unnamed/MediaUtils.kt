/*
 * Builds the audio/video editor screen in Jetpack Compose, a searchable language picker with its
 * rows, and small helpers for hex, errors, stream reading and MPEG audio frame headers.
 * EditorScreen keeps its UI flags in remembered state, starts project loading, session restore and
 * library loading in LaunchedEffect blocks, and switches between an export panel and the editing
 * controls. The picker feeds its search text through filterLanguages and shows recent languages
 * ahead of the rest. readAllBytes collects a stream into growing chunks and joins them with
 * combineBuffers. mpegFrameSize and mpegSamplesPerFrame decode a 32-bit frame header using the
 * rate tables declared first.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import java.io.IOException
import java.io.InputStream
import unnamed.AudioEditorViewModel
import unnamed.FlutterError
import unnamed.ModifyBlockState
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Locale

/**
 * Stateless holder; every member is either a constant table, a composable, or a pure or
 * stream-reading function.
 */
object MediaUtils {
    @JvmField
    val MIME_TYPE_BY_LAYER = arrayOf("audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg")

    /**
     * Indexed by the 2-bit sampling-rate field of a header; mpegFrameSize rejects index 3, halves
     * the rate for version field 2 and quarters it for version field 0, so index 0 becomes 22050
     * or 11025.
     */
    @JvmField
    val SAMPLING_RATE_V1 = intArrayOf(44100, 48000, 32000)

    /**
     * Fourteen entries for bitrate indices 1 to 14, read as index minus one; used when the version
     * field is 3 and the layer field is 3 (Layer I).
     */
    @JvmField
    val BITRATE_V1_L1 = intArrayOf(
        32000, 64000, 96000, 128000, 160000, 192000, 224000, 256000, 288000, 320000, 352000,
        384000, 416000, 448000
    )

    @JvmField
    val BITRATE_V2_L1 = intArrayOf(
        32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, 176000,
        192000, 224000, 256000
    )

    /**
     * Used for version field 3 with layer field 2 (Layer II).
     */
    @JvmField
    val BITRATE_V1_L2 = intArrayOf(
        32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000,
        256000, 320000, 384000
    )

    /**
     * Used for version field 3 with layer field 1 (Layer III); index 9 gives 128000.
     */
    @JvmField
    val BITRATE_V1_L3 = intArrayOf(
        32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000,
        224000, 256000, 320000
    )

    /**
     * Shared by Layer II and Layer III whenever the version field is not 3.
     */
    @JvmField
    val BITRATE_V2 = intArrayOf(
        8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000,
        144000, 160000
    )

    // Largest array size the VM can reliably allocate.
    private const val MAX_ARRAY_LENGTH = 2147483639

    /**
     * Top-level editor UI; its flags decide whether the export panel or the editing controls show,
     * and loading overlays are drawn after the main Box so they sit above it.
     */
    @Composable
    fun EditorScreen(
        modifier: Modifier = Modifier,
        playerState: PlayerState,
        projectFolder: String,
        projectId: Int,
        editorSource: String,
        viewModel: AudioEditorViewModel = viewModel(),
        onMediaFilePicked: (Uri, Any) -> Unit,
        currentPageName: String
    ) {
        val context = LocalContext.current
        val navController = rememberNavController()
        val scope = rememberCoroutineScope()
        val orientation = LocalConfiguration.current.orientation
        // isExportMode switches the lower area to ExportPanel; isPreviewVisible enables
        // tap-to-pause and the centered play button over the player.
        val isExportMode = remember { mutableStateOf(false) }
        val isPreviewVisible = remember { mutableStateOf(false) }
        var isProcessing by remember { mutableStateOf(false) }
        // Back is intercepted only in export mode, where it pauses playback and returns to
        // editing; otherwise back goes to the default handler.
        BackHandler(enabled = isExportMode.value) {
            playerState.pause()
            isExportMode.value = false
            isPreviewVisible.value = false
        }
        // The result is passed to ExportPanel as videoInfo.value.
        val videoInfo = rememberVideoInfo(context, playerState.mediaUri)
        val isLoaded = remember { mutableStateOf(false) }
        var isImportPending by remember { mutableStateOf(false) }
        var isToolbarVisible by remember { mutableStateOf(true) }
        val isFullscreen = remember { mutableStateOf(false) }
        // Keyed on playerState, so the project start reruns only when a different PlayerState
        // instance is passed in.
        LaunchedEffect(playerState) {
            // isLoaded turns true only once the project is open.
            startRecording(viewModel, context, projectFolder, projectId, playerState, editorSource, isLoaded)
        }
        // Unit keys run these effects once per entry into composition, not on every recomposition.
        LaunchedEffect(Unit) {
            viewModel.observeTracks()
        }
        // isProcessing is true only while restoreSession runs, and it is only read inside the
        // export branch to show a loading text.
        LaunchedEffect(Unit) {
            isProcessing = true
            viewModel.restoreSession(context, projectId, scope)
            isProcessing = false
        }
        val mediaUri = playerState.mediaUri
        // Reads the dimensions once per media, off the main thread.
        val isLandscapeVideo by produceState(initialValue = false, mediaUri) {
            // A square frame counts as portrait because only width strictly greater than height
            // yields true.
            value = if (mediaUri != null) {
                val size = toVideoSize(readVideoDimensions(context, mediaUri))
                size.width > size.height
            } else {
                false
            }
        }
        // Keyed only on isFullscreen, so orientation is reapplied when fullscreen is entered or
        // left, reading isLandscapeVideo as it stands at that moment.
        LaunchedEffect(isFullscreen.value) {
            applyOrientation(context, isLandscapeVideo, isFullscreen.value)
        }
        // Collected as state so a change in any track list recomposes and updates the export
        // button's enabled flag below.
        val mediaTracks = viewModel.project.mediaTracks.collectAsState()
        val project = viewModel.project
        val audioTracks = project.audioTracks.collectAsState()
        val overlayTracks = project.overlayTracks.collectAsState()
        val timelineState = rememberTimelineState()
        // Recording state is created with true only when editorSource is exactly
        // "start_by_recording".
        val recordingState = rememberRecordingState(editorSource == "start_by_recording")
        val toolPanelState = rememberSessionState()
        // Keyed on both flags so the toolbar hides as soon as recording or its countdown starts
        // and returns once both end.
        LaunchedEffect(recordingState.isRecording(), recordingState.isCountingDown()) {
            isToolbarVisible = !recordingState.isRecording() && !recordingState.isCountingDown()
        }
        LaunchedEffect(Unit) {
            viewModel.loadMediaLibrary(context)
        }
        Box {
            Column(modifier) {
                Box(
                    Modifier.systemBarsPadding().fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The player is read only once the project is open, because isLoaded
                    // gates this branch.
                    if (isLoaded.value) {
                        Box {
                            val player = project.player!!
                            // The clickable above is enabled only while the preview is visible and
                            // playing, and a tap pauses; the play button below covers the paused
                            // case, so the two never show together.
                            VideoPlayer(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable(enabled = isPreviewVisible.value && playerState.isPlaying.value) {
                                        playerState.pause()
                                    },
                                playerState,
                                player
                            )
                            // With no media URI, an image fills the player box on top of the
                            // player.
                            if (mediaUri == null) {
                                Image(
                                    painter = painterResource(2131231250),
                                    contentDescription = null,
                                    modifier = Modifier.matchParentSize(),
                                    contentScale = ContentScale.Inside
                                )
                            }
                            if (isPreviewVisible.value && !playerState.isPlaying.value) {
                                IconButton(
                                    onClick = { playerState.play() },
                                    modifier = Modifier.align(Alignment.Center)
                                ) {
                                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                                }
                            }
                        }
                        // Leaving fullscreen restores the toolbar and hides the preview; the
                        // orientation effect keyed on isFullscreen then reruns.
                        if (isFullscreen.value) {
                            FullscreenControls(
                                Modifier.align(Alignment.BottomCenter),
                                playerState,
                                onExit = {
                                    isFullscreen.value = false
                                    isPreviewVisible.value = false
                                    isToolbarVisible = true
                                }
                            )
                        }
                    }
                    // The top bar appears only when not hidden by recording or fullscreen and when
                    // the device is not in landscape.
                    if (isToolbarVisible) {
                        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            Box(
                                Modifier
                                    .align(Alignment.TopCenter)
                                    .fillMaxWidth()
                                    .height(56.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Passes isExportMode as both checked and readonlyValue; the
                                // button is enabled when there is anything to export: pending
                                // media, a media URI, or any non-empty media, audio or overlay
                                // track list.
                                languageRow(
                                    checked = isExportMode.value,
                                    readonlyValue = isExportMode.value,
                                    enabled = playerState.pendingMedia != null || mediaUri != null ||
                                        mediaTracks.value.isNotEmpty() ||
                                        audioTracks.value.isNotEmpty() ||
                                        overlayTracks.value.isNotEmpty(),
                                    onClick = {
                                        isPreviewVisible.value = true
                                        isExportMode.value = true
                                    }
                                )
                            }
                        }
                    }
                }
                if (isExportMode.value) {
                    // Callbacks in order: export, save draft in a coroutine, pause, page name, and
                    // a per-format export that builds an ExportLambda each call and reads the
                    // current bgmVolume from mixConfigFlow at that moment.
                    ExportPanel(
                        videoInfo.value,
                        { params -> viewModel.exportVideo(context, playerState, projectFolder, projectId, params) },
                        { scope.launch { viewModel.saveDraft(context, playerState, projectId) } },
                        { playerState.pause() },
                        currentPageName,
                        { format -> ExportLambda(viewModel, playerState, scope, context, projectId, 3)(format, viewModel.audioClipManager.mixConfigFlow.value.bgmVolume) }
                    )
                    // Shown when export mode is entered while restoreSession is still running.
                    if (isProcessing) {
                        LoadingIndicator(text = stringResource(2131887206))
                    }
                } else {
                    // Editing controls and the bottom panel are hidden in fullscreen and in
                    // landscape.
                    if (!isFullscreen.value && orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        val canUndo by viewModel.canUndo().collectAsState()
                        val canRedo by viewModel.canRedo().collectAsState()
                        // Undo and redo are locked while an adjustment tool is open.
                        val isToolActive = toolPanelState.selectedTool == EditorTool.TrackVolume ||
                            toolPanelState.selectedTool == EditorTool.Volume ||
                            toolPanelState.selectedTool == EditorTool.Speed ||
                            toolPanelState.selectedTool == EditorTool.Pitch
                        Box {
                            // Undo and redo need both the view model flag and no adjustment tool
                            // open.
                            PlaybackControls(
                                playerState = playerState,
                                canUndo = canUndo && !isToolActive,
                                canRedo = canRedo && !isToolActive,
                                onUndo = { viewModel.undo() },
                                onRedo = { viewModel.redo() },
                                onFullscreenClick = {
                                    if (!recordingState.isRecording()) {
                                        // Fullscreen is refused only while recording; a running
                                        // countdown does not block it.
                                        isToolbarVisible = false
                                        isFullscreen.value = true
                                        isPreviewVisible.value = true
                                    }
                                }
                            )
                            // While recording or counting down, a box of the controls' size using
                            // consumeTouches is laid over them.
                            if (recordingState.isRecording() || recordingState.isCountingDown()) {
                                Box(Modifier.matchParentSize().consumeTouches {})
                            }
                        }
                        // onMediaPicked raises isImportPending so the loading overlay shows until
                        // the import finishes.
                        EditorBottomPanel(
                            projectId = projectId,
                            navController = navController,
                            playerState = playerState,
                            viewModel = viewModel,
                            recordingState = recordingState,
                            toolPanelState = toolPanelState,
                            timelineState = timelineState,
                            projectFolder = projectFolder,
                            onMediaPicked = { uri, name ->
                                isImportPending = true
                                scope.launch {
                                    // importMedia finishes before onMediaFilePicked is called, so
                                    // the caller sees the media after it has been imported.
                                    viewModel.importMedia(projectFolder, uri, playerState)
                                    onMediaFilePicked(uri, name)
                                    isImportPending = false
                                }
                            }
                        )
                    }
                }
            }
        }
        // Covers the screen until startRecording marks the project as loaded.
        if (!isLoaded.value) {
            LoadingIndicator(text = null)
        }
        // Separate from the load overlay; both can show at once.
        if (isImportPending) {
            LoadingIndicator(text = null)
        }
    }

    /**
     * Stateless: the caller owns query, and every edit, including the clear button, goes out
     * through onQueryChange.
     */
    @Composable
    fun searchField(
        modifier: Modifier,
        query: String,
        onQueryChange: (String) -> Unit
    ) {
        // The decorationBox draws the text field inside a Row, with the field taking the remaining
        // width before the optional clear button.
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            textStyle = AppTheme.typography.body.copy(color = AppTheme.colors.textPrimary),
            singleLine = true,
            cursorBrush = SolidColor(AppTheme.colors.accent),
            decorationBox = { innerTextField ->
                Row(modifier, verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        innerTextField()
                    }
                    // The clear button exists only for non-empty text and sends "" to the caller.
                    if (query.isNotEmpty()) {
                        IconButton(onClick = { onQueryChange("") }) {
                            Icon(Icons.Default.Clear, contentDescription = null)
                        }
                    }
                }
            }
        )
    }

    /**
     * Selection is kept locally and only reported through onSelect when the check button is
     * pressed with a language chosen; choosing auto-detect instead clears the selection and calls
     * onBack at once.
     */
    @Composable
    fun languagePicker(
        modifier: Modifier = Modifier,
        title: String = stringResource(2131886144),
        whichLanguages: AsrLanguage?,
        availableLanguages: Set<AsrLanguage>?,
        supportedLanguages: Set<AsrLanguage>,
        recentLanguages: Set<AsrLanguage> = emptySet(),
        onSelect: (AsrLanguage) -> Unit,
        showAutoDetect: Boolean = true,
        showLanguageMethod: Boolean = false,
        onBack: () -> Unit = {}
    ) {
        val context = LocalContext.current
        // Seeded once from whichLanguages; later changes to that argument do not reset it.
        val selectedLanguage = remember { mutableStateOf(whichLanguages) }
        val itemInfo = remember { supportedLanguages.map { it.toLanguageItem(context) } }
        // Recent languages not in supportedLanguages are dropped, and the rest keep
        // recentLanguages' iteration order.
        val preferredLanguages = remember {
            recentLanguages
                .filter { supportedLanguages.contains(it) }
                .map { it.toLanguageItem(context) }
        }
        val query = remember { mutableStateOf("") }
        // derivedStateOf recomputes only when query changes; any language in recentLanguages is
        // removed here so it is listed only once, in the recent section.
        val languages = remember {
            derivedStateOf {
                filterLanguages(query.value, itemInfo).filterNot { recentLanguages.contains(it.language) }
            }
        }
        // The recent section uses the same text filter as the main list.
        val filteredRecent = remember {
            derivedStateOf { filterLanguages(query.value, preferredLanguages) }
        }
        // The picker's white surface takes dark text.
        CompositionLocalProvider(LocalAppColors provides AppTheme.lightColors) {
        Column(
            modifier
                .background(Color.White, RectangleShape)
                .fillMaxSize()
        ) {
            Box(Modifier.fillMaxWidth()) {
                AppText(
                    text = title,
                    modifier = Modifier.padding(vertical = 8.dp).align(Alignment.Center),
                    style = AppTheme.typography.title
                )
                // Does nothing while the selection is null, which is the auto-detect state.
                IconButton(
                    onClick = { selectedLanguage.value?.let { onSelect(it) } },
                    modifier = Modifier.align(Alignment.CenterEnd).padding(end = 8.dp)
                ) {
                    Icon(Icons.Default.Check, contentDescription = null)
                }
            }
            searchField(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                query = query.value,
                onQueryChange = { query.value = it }
            )
            LazyColumn(Modifier.padding(top = 6.dp).systemBarsPadding()) {
                // The auto-detect row is checked whenever no language is selected.
                if (showAutoDetect) {
                    item {
                        autoDetectRow(
                            checked = selectedLanguage.value == null,
                            onClick = {
                                selectedLanguage.value = null
                                onBack()
                            }
                        )
                    }
                }
                // Recent entries come first; with showLanguageMethod on, a row is enabled only if
                // availableLanguages contains its language, so a null set disables every row.
                items(filteredRecent.value) { item ->
                    languageSelectionRow(
                        item = item,
                        checked = selectedLanguage.value == item.language,
                        enabled = !showLanguageMethod || availableLanguages?.contains(item.language) == true,
                        onClick = { selectedLanguage.value = item.language }
                    )
                }
                // Main list rows follow the same enabled rule as the recent rows.
                items(languages.value) { item ->
                    languageSelectionRow(
                        item = item,
                        checked = selectedLanguage.value == item.language,
                        enabled = !showLanguageMethod || availableLanguages?.contains(item.language) == true,
                        onClick = { selectedLanguage.value = item.language }
                    )
                }
            }
        }
        }
    }

    /**
     * The leading title is highlighted from readonlyValue; the trailing pill appears only when
     * checked is false and enabled is true.
     */
    @Composable
    fun languageRow(
        modifier: Modifier = Modifier,
        checked: Boolean,
        readonlyValue: Boolean,
        enabled: Boolean,
        onClick: () -> Unit
    ) {
        Box(
            modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 16.dp)
        ) {
            TopBarLeading(Modifier.align(Alignment.CenterStart)) {
                TopBarTitle(highlighted = readonlyValue)
            }
            // In EditorScreen checked is isExportMode, so the pill disappears once export mode is
            // on.
            if (!checked && enabled) {
                PillButton(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    text = stringResource(2131888454),
                    contentPadding = PaddingValues(start = 12.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
                    onClick = { onClick() }
                )
            }
        }
    }

    /**
     * Both the whole column and the radio call onClick.
     */
    @Composable
    fun autoDetectRow(
        modifier: Modifier = Modifier,
        checked: Boolean,
        onClick: () -> Unit = {}
    ) {
        Column(
            modifier
                .clickable { onClick() }
                .padding(start = 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SelectionRadio(selected = checked, onClick = { onClick() })
                AppText(
                    text = "AutoDetect",
                    modifier = Modifier.padding(start = 8.dp),
                    color = AppTheme.colors.textPrimary
                )
            }
            Spacer(Modifier.height(8.dp))
            Divider()
        }
    }

    @Composable
    fun languageSelectionRow(
        modifier: Modifier = Modifier,
        item: LanguageItemInfo,
        checked: Boolean = false,
        enabled: Boolean = true,
        fullWidthDivider: Boolean = false,
        onClick: () -> Unit = {}
    ) {
        // Clicks are ignored once the row is already checked or disabled, so onClick fires only on
        // a change.
        Column(modifier.clickable(enabled = !checked && enabled) { onClick() }) {
            Row(
                Modifier.padding(start = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A disabled row never shows as selected, even if checked is true.
                SelectionRadio(
                    selected = checked && enabled,
                    enabled = enabled,
                    onClick = { onClick() }
                )
                Column(Modifier.padding(start = 8.dp, end = 16.dp)) {
                    Column(Modifier.padding(vertical = 8.dp)) {
                        AppText(
                            text = item.language.displayName,
                            color = if (enabled) AppTheme.colors.textPrimary else AppTheme.colors.textDisabled
                        )
                        AppText(
                            text = item.translatedDisplayName,
                            color = if (enabled) AppTheme.colors.textSecondary else AppTheme.colors.textDisabled,
                            style = AppTheme.typography.caption
                        )
                    }
                    // Without fullWidthDivider the divider sits inside the text column, starting
                    // after the radio; otherwise it spans the whole row below.
                    if (!fullWidthDivider) {
                        Divider()
                    }
                }
            }
            if (fullWidthDivider) {
                Divider()
            }
        }
    }

    /**
     * Caption-styled title indented 64dp from the start with 10dp above and below.
     */
    @Composable
    fun sectionHeader(modifier: Modifier = Modifier, title: String) {
        AppText(
            text = title,
            modifier = modifier
                .padding(start = 64.dp)
                .padding(vertical = 10.dp),
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption
        )
    }

    /**
     * Returns a new list in the input order with each item whose display name, translated name or
     * language tag contains the trimmed query, ignoring case.
     */
    fun filterLanguages(
        query: String,
        items: List<LanguageItemInfo>
    ): ArrayList<LanguageItemInfo> {
        val arrayList = ArrayList<LanguageItemInfo>()
        for (item in items) {
            // A query of only spaces trims to empty, which every string contains, so every item is
            // kept.
            if (item.language.displayName.contains(query.trim(), ignoreCase = true) ||
                item.translatedDisplayName.contains(query.trim(), ignoreCase = true) ||
                item.language.langTag.contains(query.trim(), ignoreCase = true)
            ) {
                arrayList.add(item)
            }
        }
        return arrayList
    }

    /**
     * Always returns three entries: code, message and details for FlutterError; for anything else
     * the class simple name, toString() and a string with the cause and full stack trace.
     */
    fun describeError(e: Throwable): List<Any?> {
        return if (e is FlutterError) {
            listOf(e.code, e.message, e.details)
        } else {
            listOf(
                e.javaClass.simpleName,
                e.toString(),
                "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}"
            )
        }
    }

    /**
     * Returns normally for any non-null receiver and throws NullPointerException for null.
     */
    fun Any?.isRequire() {
        if (this == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
    }

    /**
     * Joins queued chunks into one array of totalLength bytes, consuming the deque; chunks after
     * the last needed one stay queued.
     */
    fun combineBuffers(buffers: ArrayDeque<ByteArray>, totalLength: Int): ByteArray {
        if (buffers.isEmpty()) {
            return ByteArray(0)
        }
        val first = buffers.remove()
        // A single exactly-filled chunk is returned as is, without copying.
        if (first.size == totalLength) {
            return first
        }
        // When totalLength is smaller than the first chunk, remaining is negative, copyOf
        // truncates and the loop is skipped; for zero this yields an empty array.
        var remaining = totalLength - first.size
        val result = Arrays.copyOf(first, totalLength)
        // Example with chunks of 128, 512 and 2048 and totalLength 700: copyOf takes 128, then 512
        // go to offset 128, then 60 bytes go to offset 640; the deque must hold enough bytes or
        // remove() throws.
        while (remaining > 0) {
            val buffer = buffers.remove()
            val count = Math.min(remaining, buffer.size)
            System.arraycopy(buffer, 0, result, totalLength - remaining, count)
            remaining -= count
        }
        return result
    }

    /**
     * Two hex digits per byte, high digit first; "0aff" gives 10 and -1.
     */
    fun hexToBytes(hex: String): ByteArray {
        if (hex.length % 2 != 0) {
            throw IllegalArgumentException("Expected a string of even length")
        }
        val size = hex.length / 2
        val bytes = ByteArray(size)
        for (i in 0 until size) {
            val index = i * 2
            // Character.digit accepts upper- and lower-case digits and returns -1 for anything
            // else.
            val high = Character.digit(hex[index], 16)
            val low = Character.digit(hex[index + 1], 16)
            if (high == -1 || low == -1) {
                throw IllegalArgumentException("input is not hexadecimal")
            }
            // high * 16 + low is at most 255; toByte wraps values above 127 to negative bytes.
            bytes[i] = (high * 16 + low).toByte()
        }
        return bytes
    }

    /**
     * Lower-case output with two characters per byte, so the builder is sized to exactly
     * bytes.size * 2.
     */
    fun bytesToHex(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking gives 0 to 255; byte -1 becomes 255 and prints as "ff".
            val value = b.toInt() and 0xff
            builder.append("0123456789abcdef"[value / 16])
            builder.append("0123456789abcdef"[value % 16])
        }
        return builder.toString()
    }

    /** Returns the size in bytes of the MPEG audio frame with the given header, or -1 if invalid. */
    fun mpegFrameSize(header: Int): Int {
        // The mask keeps the top 11 bits, and -2097152 has exactly those 11 bits set, so every
        // sync bit must be 1.
        if ((header and 0x1fffff.inv()) != -2097152) {
            return -1
        }
        // Version field: 3 selects the V1 tables, 2 and 0 the V2 tables with a halved or quartered
        // rate, and 1 is rejected.
        val version = header ushr 19 and 3
        if (version == 1) {
            return -1
        }
        // Layer field: 3 is Layer I, 2 is Layer II, 1 is Layer III, and 0 is rejected.
        val layer = header ushr 17 and 3
        if (layer == 0) {
            return -1
        }
        val bitrateIndex = header ushr 12 and 0xf
        // Bitrate indices 0 and 15 fall through to -1; indices 1 to 14 map to table position index
        // minus one.
        if (bitrateIndex != 0 && bitrateIndex != 15) {
            val samplingRateIndex = header ushr 10 and 3
            if (samplingRateIndex == 3) {
                return -1
            }
            // For example, index 0 with version field 2 gives 44100 / 2 = 22050.
            var samplingRate = SAMPLING_RATE_V1[samplingRateIndex]
            if (version == 2) {
                samplingRate /= 2
            } else if (version == 0) {
                samplingRate /= 4
            }
            val padding = header ushr 9 and 1
            if (layer == 3) {
                val bitrate = if (version == 3) BITRATE_V1_L1[bitrateIndex - 1] else BITRATE_V2_L1[bitrateIndex - 1]
                // Example: 32000 bps at 44100 Hz gives 384000 / 44100 = 8, plus no padding, times
                // 4 = 32 bytes.
                return (bitrate * 12 / samplingRate + padding) * 4
            }
            // V1 picks the table by layer; all V2 Layer II and III headers share BITRATE_V2.
            val bitrate = if (version == 3) {
                if (layer == 2) {
                    BITRATE_V1_L2[bitrateIndex - 1]
                } else {
                    BITRATE_V1_L3[bitrateIndex - 1]
                }
            } else {
                BITRATE_V2[bitrateIndex - 1]
            }
            // Example for V1 Layer III at 128000 bps and 44100 Hz: 18432000 / 44100 truncates to
            // 417, plus padding 0 or 1.
            if (version == 3) {
                return bitrate * 144 / samplingRate + padding
            }
            // Layer III outside V1 uses 72 instead of 144; 64000 bps at 22050 Hz gives 4608000 /
            // 22050 = 208 plus padding.
            return (if (layer == 1) 72 else 144) * bitrate / samplingRate + padding
        }
        return -1
    }

    /**
     * Inclusive lower bound; zero and negatives give false.
     */
    fun isAtLeastOne(value: Int): Boolean {
        return value >= 1
    }

    /**
     * Inclusive lower bound; values below 2 give false.
     */
    fun isAtLeastTwo(value: Int): Boolean {
        return value >= 2
    }

    /** Returns the number of samples in the MPEG audio frame with the given header, or -1 if invalid. */
    fun mpegSamplesPerFrame(header: Int): Int {
        // Same sync, version and layer checks as mpegFrameSize, so a header rejected there is
        // rejected here too.
        if ((header and 0x1fffff.inv()) != -2097152) {
            return -1
        }
        val version = header ushr 19 and 3
        if (version == 1) {
            return -1
        }
        val layer = header ushr 17 and 3
        if (layer == 0) {
            return -1
        }
        val bitrateIndex = header ushr 12 and 0xf
        // Bitrate and sampling-rate fields are only checked for validity; their values do not
        // change the result.
        if (bitrateIndex != 0 && bitrateIndex != 15 && (header ushr 10 and 3) != 3) {
            // Result by layer field: 1 gives 1152 for version 3 and 576 otherwise, 2 gives 1152, 3
            // gives 384.
            var samples = 1152
            // The final throw cannot be reached, because layer 0 was rejected earlier and the
            // field has only two bits.
            if (layer != 1) {
                if (layer != 2) {
                    if (layer != 3) {
                        throw IllegalArgumentException()
                    }
                    samples = 384
                }
            } else if (version != 3) {
                samples = 576
            }
            return samples
        }
        return -1
    }

    @Composable
    fun rememberSessionState(): ModifyBlockState {
        // One ModifyBlockState per call site, kept across recompositions and dropped when the call
        // leaves composition.
        return remember { ModifyBlockState() }
    }

    /**
     * Reads until end of stream and returns exactly the bytes read; the stream is not closed here.
     */
    @Throws(IOException::class)
    fun readAllBytes(input: InputStream): ByteArray {
        // Initial deque capacity only; the deque grows if more chunks are needed.
        val buffers = ArrayDeque<ByteArray>(20)
        // highestOneBit(0) is 0, so this evaluates to max(128, 0) = 128 and the first chunk is 128
        // bytes.
        var bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2))
        var totalRead = 0
        // Chunks are sized so the running total never passes MAX_ARRAY_LENGTH.
        while (totalRead < MAX_ARRAY_LENGTH) {
            // The last chunk is shortened so the total lands exactly on the limit.
            val chunkSize = Math.min(bufferSize, MAX_ARRAY_LENGTH - totalRead)
            val buffer = ByteArray(chunkSize)
            buffers.add(buffer)
            var offset = 0
            while (offset < chunkSize) {
                val read = input.read(buffer, offset, chunkSize - offset)
                // On end of stream the last chunk may be partly filled; combineBuffers copies only
                // totalRead bytes, so the unused tail is dropped.
                if (read == -1) {
                    return combineBuffers(buffers, totalRead)
                }
                offset += read
                totalRead += read
            }
            // Chunks grow fourfold below 4096 and double from there: 128, 512, 2048, 8192, 16384
            // and so on.
            val grown = bufferSize.toLong() * (if (bufferSize < 4096) 4 else 2)
            // Computed in Long and clamped to the Int range so doubling cannot wrap negative.
            bufferSize = if (grown > 2147483647L) {
                Int.MAX_VALUE
            } else if (grown < -2147483648L) {
                Int.MIN_VALUE
            } else {
                grown.toInt()
            }
        }
        // Reaching the limit with data still unread is reported as OutOfMemoryError rather than
        // returning a truncated array.
        if (input.read() != -1) {
            throw OutOfMemoryError("input is too large to fit in a byte array")
        }
        // Here every chunk is full and the total equals the limit exactly.
        return combineBuffers(buffers, MAX_ARRAY_LENGTH)
    }

    /**
     * Pairs the language with its localized name looked up from string resources at run time.
     */
    fun AsrLanguage.toLanguageItem(context: Context): LanguageItemInfo {
        // Example: a tag "en-US" becomes the key "language_en_us".
        val key = "language_" + langTag.lowercase(Locale.getDefault()).replace("-", "_")
        val resources = context.resources
        // getIdentifier returns 0 for an unknown name and getString then throws, so a missing
        // resource yields an empty translated name.
        val translatedName = runCatching {
            resources.getString(resources.getIdentifier(key, "string", context.packageName))
        }.getOrDefault("")
        return LanguageItemInfo(this, translatedName)
    }
}
