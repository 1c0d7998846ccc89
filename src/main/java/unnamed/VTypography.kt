package unnamed

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * All fields share defaultFontFamily. Entries differ only in the two sp sizes (font size, line height) and
 * in FontWeight.Normal versus FontWeight.SemiBold.
 */
data class VTypography(
    val defaultFontFamily: FontFamily,
    val bodySmall: TextStyle,
    val body: TextStyle,
    val bodyL: TextStyle,
    val captionS: TextStyle,
    val caption: TextStyle,
    val small: TextStyle,
    val titleXS: TextStyle,
    val titleS: TextStyle,
    val title: TextStyle,
    val titleXL: TextStyle,
    val titleXXL: TextStyle,
    val titleXXXL: TextStyle,
    val largeTitle: TextStyle,
    val specialTitleS: TextStyle,
) {
    /**
     * In each entry the line height is larger than the font size, e.g. body 15/20 and bodyL
     * 17/22. titleS and title reuse those two pairs with SemiBold. caption and titleXS share 13/16,
     * and specialTitleS keeps 15 but takes 24.
     */
    constructor(defaultFontFamily: FontFamily) : this(
        bodySmall = TextStyle(
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = defaultFontFamily,
            lineHeight = 18.sp,
        ),
        body = TextStyle(
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = defaultFontFamily,
            lineHeight = 20.sp,
        ),
        bodyL = TextStyle(
            fontSize = 17.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = defaultFontFamily,
            lineHeight = 22.sp,
        ),
        captionS = TextStyle(
            fontSize = 11.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = defaultFontFamily,
            lineHeight = 14.sp,
        ),
        caption = TextStyle(
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = defaultFontFamily,
            lineHeight = 16.sp,
        ),
        small = TextStyle(
            fontSize = 9.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = defaultFontFamily,
            lineHeight = 12.sp,
        ),
        titleXS = TextStyle(
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = defaultFontFamily,
            lineHeight = 16.sp,
        ),
        titleS = TextStyle(
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = defaultFontFamily,
            lineHeight = 20.sp,
        ),
        title = TextStyle(
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = defaultFontFamily,
            lineHeight = 22.sp,
        ),
        titleXL = TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = defaultFontFamily,
            lineHeight = 26.sp,
        ),
        titleXXL = TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = defaultFontFamily,
            lineHeight = 30.sp,
        ),
        titleXXXL = TextStyle(
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = defaultFontFamily,
            lineHeight = 34.sp,
        ),
        largeTitle = TextStyle(
            fontSize = 34.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = defaultFontFamily,
            lineHeight = 40.sp,
        ),
        specialTitleS = TextStyle(
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = defaultFontFamily,
            lineHeight = 24.sp,
        ),
        defaultFontFamily = defaultFontFamily,
    )
}
