/*
 * Draws a short bold label in a color the caller picks, using tight padding and 9sp text. The
 * caller supplies both the text and the color, so no mapping lives here.
 */
package com.tencent.wagameglobal

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TestCaseBadge(badgeText: String, badgeColor: Color) {
    Text(
        text = badgeText,
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
        color = badgeColor,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}
