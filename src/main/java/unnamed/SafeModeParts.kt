package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import com.rennovel.foundation.log.Log
import com.rennovel.safemode.service.AttestRequest
import com.rennovel.safemode.service.CrashGuide
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

// The app's names for Retrofit's annotations (SafeModeApi).
typealias GetRequest = retrofit2.http.GET
typealias TargetUrl = retrofit2.http.Url
typealias PostRequest = retrofit2.http.POST
typealias RequestPayload = retrofit2.http.Body

/** The safe-mode server API, on the app's server (Settings.serverUrl). */
val safeModeApi: SafeModeApi by lazy {
    Retrofit.Builder()
        .baseUrl(Settings.serverUrl())
        .addConverterFactory(MoshiConverterFactory.create(JsonHolder.parser()))
        .build()
        .create(SafeModeApi::class.java)
}

/** The safe-mode screen's view model: where this app's guide and its image are kept on the server. */
class SafeModeScreen : ViewModel() {
    val apkInfoRoot = BuildInfo.appName
    val apkInfoFolder = BuildInfo.versionName
    val apkInfoSubfolder: String = Locale.getDefault().language

    val crashGuideUrl: String
        get() = "${Settings.serverUrl()}apk_info/$apkInfoRoot/$apkInfoFolder/$apkInfoSubfolder/crash_guide.json"
}

/** The dashboard's light surface, under dark text. */
val ScreenBackground = Color.White

/** Replaces the default guide with this app version's guide from the server; keeps the default if it can't be had. */
suspend fun loadCrashGuide(viewModel: SafeModeScreen, crashGuide: MutableState<CrashGuide>) {
    runCatching { safeModeApi.fetchCrashGuide(viewModel.crashGuideUrl) }
        .onSuccess { crashGuide.value = it }
        .onFailure { Log.warn(Log.Tag.App, "crash guide not loaded: %s", it.toString()) }
}

suspend fun onSafeModeShown(viewModel: SafeModeScreen) {
    Log.info(Log.Tag.App, "safe mode shown, guide %s", viewModel.crashGuideUrl)
}

/** Asks the server whether it recognises this installed app; any other outcome sets the warning flag. */
suspend fun checkAppIntegrity(context: Context, isDuplicateDebugPackageItl: MutableState<Boolean>) {
    val recognized = runCatching {
        val signer = runCatching {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo!!.apkContentsSigners.last().toByteArray().let(IntelligenceAnalytics::certificateSha256)
        }.getOrNull()
        safeModeApi.attestAppIntegrity(AttestRequest(context.packageName, signer)).recognized
    }.onFailure { Log.warn(Log.Tag.App, "app integrity not checked: %s", it.toString()) }.getOrDefault(false)
    if (!recognized) {
        isDuplicateDebugPackageItl.value = true
    }
}

@Composable
fun ConfirmDialog(message: String, confirmText: String, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onConfirm,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        text = { Text(message) },
    )
}

/** The image at url, or errorPainter while there is none (no url, not loaded, or failed). */
@Composable
fun AsyncImageSlot(url: String?, modifier: Modifier, errorPainter: Painter) {
    val image by produceState<Painter?>(null, url) {
        value = url?.let {
            withContext(Dispatchers.IO) {
                runCatching {
                    OkHttpClient().newCall(Request.Builder().url(it).build()).execute().use { response ->
                        val bytes = response.body!!.bytes().takeIf { response.isSuccessful }!!
                        BitmapPainter(org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap())
                    }
                }.getOrNull()
            }
        }
    }
    Image(image ?: errorPainter, contentDescription = null, modifier = modifier)
}

/** The guide's action: opens its link if it has one, else retries (a fresh launch, counted from zero). */
@Composable
fun CrashGuideActions(crashGuide: MutableState<CrashGuide>, scope: ColumnScope, context: Context) {
    Button(
        onClick = { runGuideAction(context, crashGuide.value) },
        modifier = Modifier.padding(top = 38.dp).fillMaxWidth().padding(horizontal = 64.dp),
    ) {
        Text(crashGuide.value.actionText)
    }
}

fun runGuideAction(context: Context, guide: CrashGuide) {
    if (guide.link.isNotEmpty()) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(guide.link)))
        return
    }
    CrashOnLaunchManager.saveLaunchCount(0)
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    Process.killProcess(Process.myPid())
}
