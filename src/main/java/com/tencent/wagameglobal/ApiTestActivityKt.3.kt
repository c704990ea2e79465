package com.tencent.wagameglobal

import android.content.Context
import android.widget.Toast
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

// Dialog that lets the user choose the maximum number of processes and saves the choice.
@Composable
fun SetMaxProcessNumDialog(
    context: Context,
    onDismiss: () -> Unit
) {
    val sp = context.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
    // Falls back to 2 when nothing has been saved yet; the value is not held as state, so a later
    // write does not redraw this label.
    val currentValue = sp.getInt("max_process_num", 2)

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("设置数据上报限频") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("选择最大进程数（当前值：$currentValue）")
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only 1 through 5 can be chosen; tapping a number saves it and closes the
                    // dialog, which is why the confirm button is left empty.
                    for (i in 1..5) {
                        // apply() writes asynchronously, and the toast tells the user the new
                        // value applies only after a restart.
                        TextButton(
                            onClick = {
                                sp.edit().putInt("max_process_num", i).apply()
                                Toast.makeText(
                                    context,
                                    "已设置为 $i，重启生效",
                                    Toast.LENGTH_SHORT
                                ).show()
                                onDismiss()
                            }
                        ) {
                            Text(i.toString())
                        }
                    }
                }
            }
        }
    )
}
