package com.tencent.wagameglobal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ApiItem(title: String = "", onClick: () -> Unit = {}) {
    // The click handler sits on the full-width row, so the whole row is tappable, not just the
    // text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        // The vertical padding sets the row's height and therefore the size of the tap area.
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)
        )
    }
}

@Composable
fun ApiCallDialog(
    onClose: () -> Unit = {},
    title: String = "",
    onCall: () -> Unit = {},
    content : @Composable () -> Unit = {}
) {
    // Tapping outside the dialog or pressing back calls onClose, the same as the dismiss button.
    // The confirm button only runs onCall and does not close the dialog, so the caller must hide
    // it.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(
                onClick = onCall
            ) {
                Text("发起调用")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onClose
            ) {
                Text("取消")
            }
        },
        title = {
            Text(title)
        },
        text = {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                content()
            }
        }
    )
}
