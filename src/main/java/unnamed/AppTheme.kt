/*
 * Defines the app's Compose look and a few widgets built on it. AppColors holds a palette, and
 * LocalAppColors carries one palette down the tree. AppTheme reads that palette during
 * composition, together with a shared typography and a dark Material scheme. The composables below
 * take their colours and text styles from AppTheme, so a surface that provides lightColors through
 * LocalAppColors recolours every one of them beneath it.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** The app's colours: light text on the editor's dark surfaces. */
class AppColors(
    val textPrimary: Color = Color(0xFFF2F2F2),
    val textSecondary: Color = Color(0xFFB0B0B0),
    val textDisabled: Color = Color(0xFF666666),
    val secondaryText: Color = Color(0xFFB0B0B0),
    val accent: Color = Color(0xFF4C8DFF),
    val controlLabel: Color = Color(0xFFE0E0E0),
    val timelineLabel: Color = Color(0xFF9E9E9E),
    val panelColor: Color = Color(0xFF1E1E1E),
)

/** The colours for the surface below; a white one (the language picker) provides lightColors. */
val LocalAppColors = staticCompositionLocalOf { AppColors() }

/** The app's theme values, read inside composition like MaterialTheme's. */
object AppTheme {
    /**
     * Only this default palette's accent and text colours feed colorScheme; the composables read
     * their colours through colors instead.
     */
    private val appColors = AppColors()
    /**
     * One typography instance is built and shared by every reader.
     */
    private val appTypography = VTypography(FontFamily.Default)

    /** Dark text on a white surface. */
    val lightColors = AppColors(
        textPrimary = Color(0xFF1A1A1A),
        textSecondary = Color(0xFF5C5C5C),
        textDisabled = Color(0xFFA0A0A0),
        secondaryText = Color(0xFF5C5C5C),
        controlLabel = Color(0xFF333333),
        timelineLabel = Color(0xFF5C5C5C),
        panelColor = Color.White,
    )

    /**
     * Reads the nearest provided LocalAppColors, so the result depends on where in the tree it is
     * read; with no provider it is the dark-surface default.
     */
    val colors: AppColors
        @Composable get() = LocalAppColors.current

    val typography: VTypography
        @Composable get() = appTypography

    /** The dark Material scheme that the app's screens compose in. */
    val colorScheme = darkColorScheme(
        primary = appColors.accent,
        background = Color(0xFF121212),
        surface = Color(0xFF262626),
        onSurface = appColors.textPrimary,
        onSurfaceVariant = appColors.textSecondary,
    )
}

/**
 * The default colour and style are read from AppTheme during composition, so the text follows the
 * surrounding LocalAppColors.
 */
@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.textPrimary,
    style: TextStyle = AppTheme.typography.body,
) {
    Text(text, modifier, color = color, style = style)
}

@Composable
fun SelectionRadio(selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // Only the selected colour is set; the unselected and disabled colours stay at Material's
    // defaults.
    RadioButton(
        selected = selected,
        onClick = onClick,
        enabled = enabled,
        colors = RadioButtonDefaults.colors(selectedColor = AppTheme.colors.accent),
    )
}

/** The start of a top bar. */
@Composable
fun TopBarLeading(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) { content() }
}

/** The editor's title; highlighted while exporting. */
@Composable
fun TopBarTitle(highlighted: Boolean) {
    // The accent colour is used while highlighted, and primary text otherwise; the title text
    // itself is fixed.
    AppText(
        text = "Voice editor",
        color = if (highlighted) AppTheme.colors.accent else AppTheme.colors.textPrimary,
        style = AppTheme.typography.title,
    )
}

@Composable
fun PillButton(
    modifier: Modifier = Modifier,
    text: String,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    onClick: () -> Unit,
) {
    // A 50 percent corner radius makes both ends fully round at any button height.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        contentPadding = contentPadding,
        colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.accent),
    ) {
        // The white text is fixed rather than taken from the palette, and it sits on the accent
        // fill.
        Text(text, style = AppTheme.typography.caption, color = Color.White)
    }
}

/** A spinner over a dimmed screen, with an optional line of text. */
@Composable
fun LoadingIndicator(text: String?) {
    // Fills the available space and centres the spinner and its text within it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = AppTheme.colors.accent)
            // With null text only the spinner shows.
            if (text != null) {
                // The 12 dp top padding puts a gap between the spinner and the text.
                AppText(text, Modifier.padding(top = 12.dp), style = AppTheme.typography.body)
            }
        }
    }
}
