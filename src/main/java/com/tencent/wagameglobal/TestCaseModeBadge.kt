/*
 * Turns a test case's mode into a one-letter bold badge, with the letter and its color each chosen
 * by mode.
 */
package com.tencent.wagameglobal

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase

@Composable
internal fun TestCaseModeBadge(testCase: TestCase) {
    // These whens are expressions with no else branch, so they must cover every mode, and a new
    // mode will not compile until both mappings are extended.
    val modeText = when (testCase.mode) {
        CaseMode.AUTO -> "A"
        CaseMode.MANUAL -> "M"
    }
    val modeColor = when (testCase.mode) {
        CaseMode.AUTO -> MaterialTheme.colorScheme.primary
        // Manual cases use a fixed ARGB color rather than a theme color, so this badge keeps its
        // color when the theme changes.
        CaseMode.MANUAL -> Color(0xFFE65100)
    }

    Text(
        text = modeText,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = modeColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
