/*
 * Shows the safe-mode crash screen: an image, title, message and actions taken from a CrashGuide
 * held in state. Three one-shot effects start with the screen. One receives the guide state, one
 * reports that the screen was shown, and one runs the integrity check. An integrity dialog appears
 * over the column whenever that check sets its flag.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rennovel.safemode.service.CrashGuide

/**
 * Top-level and mutable, so every new screen starts from whatever guide this holds at that moment.
 */
var defaultCrashGuide = CrashGuide(
    "Oops!",
    "Lumo encountered an issue. Reach out to our support team for help.",
    "",
    "Retry",
    null,
    false,
)

/**
 * Mutable top-level value read at composition time, so a change only shows after a later
 * recomposition.
 */
var supportEmail: String = "support@vendor.example"

@Composable
fun SafeModeContent(
    modifier: Modifier = Modifier,
    viewModel: SafeModeScreen = viewModel(),
) {
    val context = LocalContext.current
    // Starts from the shared default guide. Every label and the image below read from this state,
    // so replacing its value recomposes them.
    val crashGuide = remember { mutableStateOf(defaultCrashGuide) }
    val isDuplicateDebugPackageItl = remember {
        mutableStateOf(false)
    }
    // Each effect is keyed on Unit, so it runs once when the screen enters composition and is
    // cancelled when the screen leaves. The three effects run in separate coroutines, with no
    // order between them.
    LaunchedEffect(Unit) { loadCrashGuide(viewModel, crashGuide) }
    LaunchedEffect(Unit) { onSafeModeShown(viewModel) }
    LaunchedEffect(Unit) { checkAppIntegrity(context, isDuplicateDebugPackageItl) }
    // While the flag is true the dialog stays in composition. Confirming sets the flag back to
    // false, which removes it.
    if (isDuplicateDebugPackageItl.value) {
        ConfirmDialog(
            message = "There is an integrity issue with your Lumo app. Uninstall the current version and get the latest from the Google Play Store.",
            confirmText = "Ok",
            onConfirm = { isDuplicateDebugPackageItl.value = false },
        )
    }
    Column(
        modifier = modifier
            .background(ScreenBackground)
            .fillMaxSize()
            .systemBarsPadding()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The URL is built only when the guide names an image. A null name passes a null URL.
        AsyncImageSlot(
            url = crashGuide.value.imageName?.let {
                "${Settings.serverUrl()}apk_info/${viewModel.apkInfoRoot}/${viewModel.apkInfoFolder}/${viewModel.apkInfoSubfolder}/$it"
            },
            modifier = Modifier.padding(top = 32.dp).size(300.dp),
            errorPainter = painterResource(2131231247),
        )
        Label(
            crashGuide.value.title,
            modifier = Modifier.padding(top = 9.dp),
            style = AppTheme.typography.titleXL,
        )
        Label(
            crashGuide.value.message,
            modifier = Modifier.padding(top = 22.dp).padding(horizontal = 50.dp),
            color = AppTheme.colors.secondaryText,
            style = AppTheme.typography.body,
            textAlign = TextAlign.Center,
        )
        if (!crashGuide.value.showSupport) {
            Label(
                supportEmail,
                modifier = Modifier.padding(top = 9.dp),
                style = AppTheme.typography.caption.copy(fontSize = 13.sp),
            )
        }
        // Passes the enclosing Column scope so the actions can use column-specific modifiers.
        AnimatedVisibility(true) {
            CrashGuideActions(crashGuide, this@Column, context)
        }
    }
}
