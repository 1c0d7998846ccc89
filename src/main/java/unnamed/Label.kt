/*
 * A Material 3 Text with the app's defaults: onSurface color, bodyMedium style, no decoration and
 * ellipsis overflow.
 */
package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

/**
 * Callers cannot change the overflow, and with the default maxLines no line limit cuts the text.
 */
@Composable
public fun Label(
    text: String,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    color: Color = MaterialTheme.colorScheme.onSurface,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    textDecoration: TextDecoration = TextDecoration.None,
    textAlign: TextAlign? = null
) = Text(
    text = text,
    modifier = modifier,
    color = color,
    textDecoration = textDecoration,
    textAlign = textAlign,
    overflow = TextOverflow.Ellipsis,
    maxLines = maxLines,
    style = style
)
