/*
 * Shows every registered test case grouped by folder with its latest result, and runs a folder as
 * a batch when the launch intent names one. The activity owns the result map and the TestRunner.
 * AutoTestPage reads that map and starts runner.runBatch with a Progress callback that updates the
 * map, saves each result through TestResultStore and writes progress and final files through
 * AutoTestResultExporter. The order is fixed: onCreate reads the extra into autoRun, a
 * LaunchedEffect keyed on autoRun starts the batch, and onAllFinish clears autoRun. FolderHeader,
 * TestCaseRow and StatusIcon are stateless rows that turn a TestResult into labels and colours.
 */
package com.tencent.wagameglobal

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.wagameglobal.autotest.AutoTestResultExporter
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestCaseRegistry
import com.tencent.wagameglobal.autotest.TestResult
import com.tencent.wagameglobal.autotest.TestResultStore
import com.tencent.wagameglobal.autotest.TestRunner
import com.tencent.wagameglobal.ui.theme.WaGameGlobalTemplateTheme

import kotlinx.coroutines.delay

/**
 * Auto test screen. Started with the extra [EXTRA_FOLDER] ("all" or a folder name) it runs that
 * folder at once and writes progress.json / result.json.
 */
class AutoTestActivity : ComponentActivity() {

    /** Asks the page to run a folder as soon as it shows. */
    data class AutoRunConfig(val folder: String)

    /** Per-case state shown by the list, seeded from the stored results. */
    val stateMap = mutableStateMapOf<String, TestResult>()

    /**
     * Held by the activity rather than the composition, so onResume can ask whether a batch is
     * still in progress.
     */
    private val runner = TestRunner()
    /**
     * Compose state, so setting it back to null re-keys the page's LaunchedEffect, which then
     * returns at once.
     */
    private var autoRun by mutableStateOf<AutoRunConfig?>(null)
    /**
     * A plain flag that stays true after autoRun is cleared, so maybeFinishAfterAutoRun can still
     * tell that this launch asked for a run.
     */
    private var autoRunRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra gives null when the extra is absent, which leaves autoRun null and the
        // page in manual mode.
        autoRun = intent.getStringExtra(EXTRA_FOLDER)?.let { AutoRunConfig(it) }
        autoRunRequested = autoRun != null
        setContent {
            WaGameGlobalTemplateTheme(false) {
                // The last lambda is onAutoRunConsumed; the page calls it after a batch ends or
                // when the folder argument matches no cases.
                AutoTestPage(runner, this, autoRun) { autoRun = null }
            }
        }
    }

    /**
     * putAll only adds or overwrites entries, so a case missing from the store keeps whatever the
     * map already held.
     */
    override fun onResume() {
        super.onResume()
        // Results saved meanwhile (e.g. by the case detail screen) show when coming back.
        if (!runner.isRunning) stateMap.putAll(TestResultStore.loadAll(this))
    }

    /** Closes the screen once a run that the launch intent asked for has written its result. */
    fun maybeFinishAfterAutoRun() {
        // runOnUiThread lets a caller on any thread finish the activity; nothing happens when the
        // activity was opened without the folder extra.
        if (autoRunRequested) runOnUiThread { finish() }
    }

    companion object {
        /**
         * Its value is compared case-insensitively with "all" to run every case; any other value
         * is looked up as a folder name.
         */
        const val EXTRA_FOLDER = "folder"
    }
}

// =====================================================================
// 测试首页：按文件夹分组展示测试用例 + 状态列表
// =====================================================================

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AutoTestPage(
    runner: TestRunner,
    activity: AutoTestActivity,
    autoRun: AutoTestActivity.AutoRunConfig? = null,
    onAutoRunConsumed: () -> Unit = {}
) {
    val context = LocalContext.current
    // The same map the activity refreshes in onResume, so results saved elsewhere appear here
    // without passing extra state.
    val stateMap = activity.stateMap

    // 文件夹展开状态，默认全部展开
    val folderExpanded = remember {
        // Seeded with every known folder set to true; a folder absent from the map also counts as
        // expanded at the lookup below.
        mutableStateMapOf<String, Boolean>().apply {
            for (folder in TestCaseRegistry.allFolders) {
                put(folder, true)
            }
        }
    }
    // A null summary hides the status banner; running disables the Clear button and the case rows.
    var summary by remember { mutableStateOf<String?>(null) }
    var running by remember { mutableStateOf(false) }

    // 批量运行一组用例；已在运行或列表为空时忽略
    val startBatch: (String, List<TestCase>) -> Unit = remember {
        { folderFilter: String, cases: List<TestCase> ->
            if (!running && cases.isNotEmpty()) {
                // Set before any other work, so a second call made while this batch is in progress
                // fails the guard above and is ignored.
                running = true
                summary = "准备运行 $folderFilter (${cases.size} 条)..."
                // Each case in the batch is shown as Idle first, so results from an earlier run do
                // not sit beside the new progress.
                for (tc in cases) {
                    stateMap[tc.id] = TestResult.Idle
                }
                val startTime = System.currentTimeMillis()
                // Insertion order keeps results in run order for writeFinal.
                val results = LinkedHashMap<String, TestResult>()
                var done = 0
                // Old export files are cleared before the STARTING progress is written, so readers
                // never see the previous run's result next to the new progress.
                AutoTestResultExporter.reset(activity)
                AutoTestResultExporter.writeProgress(activity, folderFilter, cases.size, 0, null, "STARTING")
                val wrapper = object : TestRunner.Progress {
                    override fun onCaseStart(tc: TestCase) {
                        // done counts finished cases, so with 3 cases the first start reads 1/3
                        // and the third reads 3/3.
                        summary = "运行中 (${done + 1}/${cases.size}): ${tc.name}"
                        AutoTestResultExporter.writeProgress(activity, folderFilter, cases.size, done, tc, "RUNNING")
                    }

                    // The order matters: the row updates, the result is saved, recorded for the
                    // final export, then counted, so the progress write below already includes
                    // this case.
                    override fun onCaseFinish(tc: TestCase, result: TestResult) {
                        stateMap[tc.id] = result
                        TestResultStore.save(activity, tc.id, result)
                        results[tc.id] = result
                        done++
                        AutoTestResultExporter.writeProgress(activity, folderFilter, cases.size, done, tc, "RUNNING")
                    }

                    // The summary counts come from the results map, not the callback's numbers;
                    // Skip and Pending results count in neither, so 3 pass, 1 fail and 1 skip read
                    // as 3 / 1 / 5.
                    override fun onAllFinish(total: Int, pass: Int, fail: Int, skip: Int) {
                        // Integer division truncates, so 2999 ms shows as 0s and 61500 ms as 61s.
                        val elapsed = System.currentTimeMillis() - startTime
                        val passed = results.values.count { it is TestResult.Pass }
                        val failed = results.values.count { it is TestResult.Fail }
                        summary = "完成 $folderFilter: 通过 $passed / 失败 $failed / 共 ${cases.size}, 耗时 ${elapsed / 1000}s"
                        // DONE progress is written before the final result file, so a reader
                        // polling progress sees DONE just before result.json is written.
                        AutoTestResultExporter.writeProgress(activity, folderFilter, cases.size, done, null, "DONE")
                        AutoTestResultExporter.writeFinal(activity, folderFilter, startTime, cases, results)
                        // running is cleared before autoRun is reset, so the list is usable again
                        // once the batch is reported.
                        running = false
                        onAutoRunConsumed()
                    }
                }
                runner.runBatch(activity, cases, wrapper)
            }
        }
    }

    // 自动运行：folder=all 跑全部，否则按文件夹
    LaunchedEffect(autoRun) {
        // A null config means no run was requested, or the request has already been consumed.
        val config = autoRun ?: return@LaunchedEffect
        // "ALL" or "All" also select every registered case; any other value goes through byFolder.
        val cases = if (config.folder.equals("all", ignoreCase = true)) {
            TestCaseRegistry.ALL
        } else {
            TestCaseRegistry.byFolder(config.folder)
        }
        // An empty list is reported as an unknown folder, and autoRun is cleared so the effect is
        // not left pending.
        if (cases.isEmpty()) {
            summary = "未知 folder 参数: ${config.folder}"
            onAutoRunConsumed()
        } else {
            // Waits 500 ms after the effect starts; if autoRun changes during the wait, the effect
            // is cancelled and the batch does not start.
            delay(500)
            startBatch(config.folder, cases)
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("AutoTest") },
                navigationIcon = {
                    IconButton(onClick = { activity.finish() }) {
                        // The back arrow finishes the activity directly.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    TextButton(
                        enabled = !running,
                        onClick = {
                            stateMap.clear()
                            summary = null
                            AutoTestResultExporter.reset(activity)
                        }
                    ) {
                        // The button holding this label is disabled while running. It clears the
                        // in-memory results and the export files but not TestResultStore, so the
                        // next onResume brings saved results back.
                        Text("清空")
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Copied to a local val because a delegated state property cannot be smart-cast from
            // String? to String.
            val text = summary
            if (text != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    Row(
                        modifier = Modifier.padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The spinner shows only during a batch; after it ends the banner keeps
                        // the final summary text.
                        if (running) {
                            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(text, fontSize = 13.sp)
                    }
                }
            }
            HorizontalDivider(modifier = Modifier.padding(top = 4.dp))
            // Folder header keys carry a "folder_" prefix so they stay distinct from case-id keys
            // in the same list.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                for (folder in TestCaseRegistry.allFolders) {
                    val cases = TestCaseRegistry.byFolder(folder)
                    val expanded = folderExpanded[folder] ?: true
                    item(key = "folder_$folder") {
                        FolderHeader(folder, cases.size, expanded) {
                            // Writes the inverse of the value read during this composition; the
                            // state change recomposes the list.
                            folderExpanded[folder] = !expanded
                        }
                    }
                    if (expanded) {
                        // Case rows are keyed by id, so rows keep their identity when folders
                        // collapse or expand.
                        items(cases, key = { it.id }) { tc ->
                            val result = stateMap[tc.id] ?: TestResult.Idle
                            // Rows take no clicks during a batch, so the detail screen cannot open
                            // in the middle of a run.
                            TestCaseRow(tc, result, !running) {
                                // Results that the detail screen saves appear here through the
                                // activity's onResume reload.
                                TestCaseDetailActivity.start(context, tc.id)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A full-width clickable header with an arrow that shows whether the folder is open, the folder
 * name and a case-count badge; it holds no state and only reports the tap.
 */
@Composable
private fun FolderHeader(
    folderName: String,
    caseCount: Int,
    expanded: Boolean,
    onToggle: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
                contentDescription = if (expanded) "折叠" else "展开",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(8.dp))
            Text(
                folderName,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(8.dp))
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
            ) {
                Text(
                    "$caseCount",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp
                )
            }
        }
    }
    HorizontalDivider(thickness = 0.5.dp)
}

/**
 * A single case row: status circle, name, an AUTO/MANUAL mode tag and, when not Idle, a coloured
 * result badge; taps are ignored when enabled is false.
 */
@Composable
private fun TestCaseRow(
    case: TestCase,
    result: TestResult,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick),
        color = MaterialTheme.colorScheme.surface
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            StatusIcon(result)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(case.name, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }
            // The branches cover AUTO and MANUAL; MANUAL gets a fixed orange tint and AUTO a faint
            // primary one.
            val modeColor = when (case.mode) {
                CaseMode.AUTO -> MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                CaseMode.MANUAL -> Color(0xFFFF9800).copy(alpha = 0.12f)
            }
            Surface(shape = RoundedCornerShape(4.dp), color = modeColor) {
                Text(
                    if (case.mode == CaseMode.AUTO) "AUTO" else "MANUAL",
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    fontSize = 10.sp
                )
            }
            // Idle cases show no result badge, only the status circle.
            if (result !is TestResult.Idle) {
                Spacer(Modifier.width(6.dp))
                // The else branch yields an empty label, and the check below then draws no badge.
                val (label, color) = when (result) {
                    is TestResult.Pass -> "PASS" to Color(0xFF2E7D32)
                    is TestResult.Fail -> "FAIL" to Color(0xFFC62828)
                    is TestResult.Skip -> "SKIP" to Color(0xFFF9A825)
                    is TestResult.Pending -> "PEND" to Color(0xFF1976D2)
                    is TestResult.Running -> "..." to Color(0xFF1976D2)
                    else -> "" to MaterialTheme.colorScheme.outline
                }
                if (label.isNotEmpty()) {
                    Surface(shape = RoundedCornerShape(4.dp), color = color.copy(alpha = 0.12f)) {
                        Text(
                            label,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = color,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
    HorizontalDivider(modifier = Modifier.padding(start = 40.dp), thickness = 0.5.dp)
}

/**
 * Maps each TestResult to a symbol and colour inside a 20 dp tinted circle.
 */
@Composable
private fun StatusIcon(result: TestResult) {
    val (symbol, color) = when (result) {
        is TestResult.Pass -> "✓" to Color(0xFF2E7D32)
        is TestResult.Fail -> "✗" to Color(0xFFC62828)
        is TestResult.Skip -> "—" to Color(0xFFF9A825)
        is TestResult.Pending -> "⏳" to Color(0xFF1976D2)
        is TestResult.Running -> "…" to Color(0xFF1976D2)
        is TestResult.Idle -> "" to MaterialTheme.colorScheme.outline
    }
    Box(
        modifier = Modifier.size(20.dp).clip(CircleShape).background(color.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center
    ) {
        // Only Idle has an empty symbol, so it is drawn as a small solid dot in the outline colour
        // instead of text.
        if (symbol.isNotEmpty()) {
            Text(symbol, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        } else {
            Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        }
    }
}
