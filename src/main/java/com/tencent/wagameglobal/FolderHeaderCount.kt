/*
 * Shows a folder header's case count as small padded text in the theme's primary color. It only
 * formats the number and holds no state.
 */
package com.tencent.wagameglobal

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun FolderHeaderCount(caseCount: Int) {
    Text(
        text = caseCount.toString(),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 11.sp
    )
}
