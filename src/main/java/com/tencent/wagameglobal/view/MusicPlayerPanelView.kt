/*
 * Builds a vertical panel for a floating window from plain views: a title, a play-state label, a
 * play button, an optional dialog button and a close button. It keeps no state of its own; the
 * play state lives only in the label text. The close button only calls onClose, so taking the
 * panel off the screen is up to the caller.
 */
package com.tencent.wagameglobal.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** 悬浮小窗面板中的音乐播放器示例：播放/暂停、关闭面板，可选弹出对话框。 */
object MusicPlayerPanelView {

    fun create(context: Context, onClose: () -> Unit, withDialog: Boolean = false): View {
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.parseColor("#FF6B35"))
            // setPadding takes pixels, so the 32 is not scaled by screen density.
            setPadding(32, 32, 32, 32)
        }
        val title = TextView(context).apply {
            text = "Music Player"
            setTextColor(Color.WHITE)
            textSize = 18f
        }
        val state = TextView(context).apply {
            text = "Paused"
            setTextColor(Color.WHITE)
        }
        val play = Button(context).apply {
            text = "Play"
            setOnClickListener {
                // The state is read back from the label, so the label and button texts must stay
                // in step. Any text other than exactly "Playing" counts as paused: the first tap
                // turns "Paused" into "Playing" and the button into "Pause".
                val playing = state.text == "Playing"
                state.text = if (playing) "Paused" else "Playing"
                text = if (playing) "Play" else "Pause"
            }
        }
        panel.addView(title)
        panel.addView(state)
        panel.addView(play)
        // The dialog button is added only when withDialog is true. It sits between the play and
        // close buttons, and its AlertDialog is built on the same context as the panel.
        if (withDialog) {
            panel.addView(Button(context).apply {
                text = "Dialog"
                setOnClickListener {
                    AlertDialog.Builder(context)
                        .setTitle("Music Player")
                        .setMessage("Dialog inside the floating panel")
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            })
        }
        panel.addView(Button(context).apply {
            text = "Close"
            setOnClickListener { onClose() }
        })
        return panel
    }
}
