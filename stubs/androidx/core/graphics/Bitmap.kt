// Stand-in for androidx.core's Bitmap.scale (core-ktx is an AAR on Google's repository only).
@file:JvmName("BitmapKt")

package androidx.core.graphics

import android.graphics.Bitmap

fun Bitmap.scale(width: Int, height: Int, filter: Boolean = true): Bitmap =
    Bitmap.createScaledBitmap(this, width, height, filter)
