package unnamed

/**
 * All fields share defaultFontFamily. Entries differ only in the two numbers passed to jf6.o and
 * in qc3.w versus qc3.y.
 */
data class VTypography(
    val defaultFontFamily: ob3,
    val bodySmall: q68,
    val body: q68,
    val bodyL: q68,
    val captionS: q68,
    val caption: q68,
    val small: q68,
    val titleXS: q68,
    val titleS: q68,
    val title: q68,
    val titleXL: q68,
    val titleXXL: q68,
    val titleXXXL: q68,
    val largeTitle: q68,
    val specialTitleS: q68,
) {
    /**
     * In each entry the second jf6.o number is larger than the first, e.g. body 15/20 and bodyL
     * 17/22. titleS and title reuse those two pairs with qc3.y. caption and titleXS share 13/16,
     * and specialTitleS keeps 15 but takes 24. 16646105 is the same in every entry.
     */
    constructor(defaultFontFamily: ob3) : this(
        bodySmall = q68(
            jf6.o(13),
            qc3.w,
            defaultFontFamily,
            jf6.o(18),
            16646105,
        ),
        body = q68(
            jf6.o(15),
            qc3.w,
            defaultFontFamily,
            jf6.o(20),
            16646105,
        ),
        bodyL = q68(
            jf6.o(17),
            qc3.w,
            defaultFontFamily,
            jf6.o(22),
            16646105,
        ),
        captionS = q68(
            jf6.o(11),
            qc3.w,
            defaultFontFamily,
            jf6.o(14),
            16646105,
        ),
        caption = q68(
            jf6.o(13),
            qc3.w,
            defaultFontFamily,
            jf6.o(16),
            16646105,
        ),
        small = q68(
            jf6.o(9),
            qc3.w,
            defaultFontFamily,
            jf6.o(12),
            16646105,
        ),
        titleXS = q68(
            jf6.o(13),
            qc3.y,
            defaultFontFamily,
            jf6.o(16),
            16646105,
        ),
        titleS = q68(
            jf6.o(15),
            qc3.y,
            defaultFontFamily,
            jf6.o(20),
            16646105,
        ),
        title = q68(
            jf6.o(17),
            qc3.y,
            defaultFontFamily,
            jf6.o(22),
            16646105,
        ),
        titleXL = q68(
            jf6.o(20),
            qc3.y,
            defaultFontFamily,
            jf6.o(26),
            16646105,
        ),
        titleXXL = q68(
            jf6.o(24),
            qc3.y,
            defaultFontFamily,
            jf6.o(30),
            16646105,
        ),
        titleXXXL = q68(
            jf6.o(28),
            qc3.y,
            defaultFontFamily,
            jf6.o(34),
            16646105,
        ),
        largeTitle = q68(
            jf6.o(34),
            qc3.y,
            defaultFontFamily,
            jf6.o(40),
            16646105,
        ),
        specialTitleS = q68(
            jf6.o(15),
            qc3.w,
            defaultFontFamily,
            jf6.o(24),
            16646105,
        ),
        defaultFontFamily = defaultFontFamily,
    )
}
