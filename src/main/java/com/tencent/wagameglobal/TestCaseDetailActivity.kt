/*
 * Shows one auto test case, looked up by the id in the launching intent, and lets the user run it
 * alone, watch its result and log, give a manual verdict, and launch games from its components.
 * The Run button first fails every stored Pending result, then clears the SDK log buffer, resets
 * the exporter and hands the case to TestRunner.runBatch with a StartCaseProgress. That progress
 * object saves each result and pushes it back into the screen's Compose state. While the result is
 * Pending, a LaunchedEffect polls AutoTestLogBuffer every 500 ms, and the two verdict buttons call
 * the case's after() before saving a Pass or a Fail.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.minigame.wrapper.extendcommon.MiniGameVersionType
import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.AutoTestResultExporter
import com.tencent.wagameglobal.autotest.CaseComponent
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.LaunchAuthCodeCallback
import com.tencent.wagameglobal.autotest.LaunchGameComponent
import com.tencent.wagameglobal.autotest.RandomGameComponent
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestCaseRegistry
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult
import com.tencent.wagameglobal.autotest.TestResultStore
import com.tencent.wagameglobal.autotest.TestRunner
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.ui.theme.WaGameGlobalTemplateTheme
import kotlinx.coroutines.delay

/** Detail of one auto test case: runs it alone and offers its components (game launches). */
class TestCaseDetailActivity : ComponentActivity() {

    /**
     * One runner per activity instance, kept outside composition so it is shared by every run
     * started from this screen and is not recreated on recomposition.
     */
    private val runner = TestRunner()

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra and an id unknown to TestCaseRegistry both give null, and the activity
        // then finishes without setting any content.
        val tc = intent.getStringExtra(EXTRA_CASE_ID)?.let { TestCaseRegistry.findById(it) }
        if (tc == null) {
            finish()
            return
        }
        // tc is smart-cast to non-null here, so the top bar and content lambdas can use it
        // directly.
        setContent {
            WaGameGlobalTemplateTheme(false) {
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    topBar = {
                        TopAppBar(
                            title = { Text("${tc.id}  ${tc.name}") },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) {
                                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                                }
                            },
                        )
                    }
                ) { values ->
                    CaseDetailContent(values, tc, runner, this)
                }
            }
        }
    }

    companion object {
        /**
         * Key shared by start() and onCreate; the intent carries only the case id, and the case
         * itself is looked up again from the registry.
         */
        const val EXTRA_CASE_ID = "case_id"

        fun start(context: Context, caseId: String) {
            context.startActivity(Intent(context, TestCaseDetailActivity::class.java).putExtra(EXTRA_CASE_ID, caseId))
        }
    }
}

/**
 * Progress of a single-case run from the detail screen: shows and stores the result, writes the
 * progress and result files, and clears the running flag at the end.
 */
private class StartCaseProgress(
    private val activity: Activity,
    private val tc: TestCase,
    private val results: MutableMap<String, TestResult>,
    private val onResult: (TestResult) -> Unit,
    private val startTime: Long,
    private val setRunning: (Boolean) -> Unit,
) : TestRunner.Progress {
    /**
     * The counts 1 and 0 mean one case in total and none finished; the file is written under the
     * detail case's folder, not the folder of the case passed in.
     */
    override fun onCaseStart(case: TestCase) {
        AutoTestResultExporter.writeProgress(activity, tc.folder, 1, 0, case, "RUNNING")
    }

    /**
     * Order matters: the map entry must exist before onAllFinish hands the map to writeFinal, the
     * store is saved before the UI sees the result, and the DONE progress (1 of 1) is written
     * last.
     */
    override fun onCaseFinish(case: TestCase, result: TestResult) {
        results[case.id] = result
        TestResultStore.save(activity, case.id, result)
        // onResult assigns Compose state, so it is posted to the UI thread whichever thread the
        // runner calls from.
        activity.runOnUiThread { onResult(result) }
        AutoTestResultExporter.writeProgress(activity, tc.folder, 1, 1, case, "DONE")
    }

    /**
     * The pass, fail and skip counts are ignored; the final report is built from the single-case
     * list and the accumulated map. Clearing the running flag here is what re-enables the Run
     * button.
     */
    override fun onAllFinish(total: Int, pass: Int, fail: Int, skip: Int) {
        AutoTestResultExporter.writeFinal(activity, tc.folder, startTime, listOf(tc), results)
        activity.runOnUiThread { setRunning(false) }
    }
}

/** Logs the launch result and shows a toast when the game did not start. */
private class LaunchGameCallback(private val appId: String, private val context: Context) : LaunchGameListener {
    /**
     * Code 0 counts as success and is only logged; any other code also shows a toast, posted to
     * the main looper so it is shown from the main thread whatever thread the SDK calls back on.
     */
    override fun onLaunchResult(result: LaunchGameResult) {
        Log.i("LaunchGame", "onLaunchResult $appId, code=${result.code}, msg=${result.msg}")
        if (result.code != 0) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "launch $appId failed: code=${result.code}, msg=${result.msg}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/** 用例详情内容 */
@Composable
private fun CaseDetailContent(values: PaddingValues, tc: TestCase, runner: TestRunner, activity: ComponentActivity) {
    // Starts from the stored result so reopening the screen shows the last outcome; remember
    // without keys means the store is read once per composition entry, not on every recomposition.
    var result by remember { mutableStateOf(TestResultStore.load(activity, tc.id)) }
    // Set true by the Run click and back to false only through StartCaseProgress.onAllFinish; it
    // drives the button's enabled state and spinner.
    var isRunningCase by remember { mutableStateOf(false) }
    // 轮询 snapshot 刷新日志，仅在 isPending 为 true 时运行
    var liveLog by remember { mutableStateOf("") }
    // The effect is keyed on this Boolean rather than on result, so moving from one Pending result
    // to another does not restart polling.
    val isPending = result is TestResult.Pending
    // When the key becomes false, the running loop is cancelled at its delay and the new run
    // clears liveLog. When it becomes true, a fresh infinite loop starts.
    LaunchedEffect(isPending) {
        if (!isPending) {
            liveLog = ""
            return@LaunchedEffect
        }
        val tag = "TestCaseDetail"
        while (true) {
            val snap = AutoTestLogBuffer.snapshot()
            Log.d(tag, "polling snapshot length=${snap.length}, current=${liveLog.length}")
            // An empty snapshot never overwrites text already shown, and an unchanged one is
            // skipped so state is not reassigned on every tick.
            if (snap.isNotEmpty() && snap != liveLog) {
                liveLog = snap
            }
            // A 500 ms poll: a run that stays Pending for 3 s reads the buffer about six times.
            delay(500)
        }
    }

    // Layout from top to bottom: case info, divider, log box (or spacer), verdict row when
    // Pending, then the Run and component buttons.
    Column(modifier = Modifier.fillMaxSize().padding(values)) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(
                text = buildAnnotatedString {
                    // pop() ends the bold span, so only the bracketed label is bold and the folder
                    // value that follows is plain.
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold)); append("【分类】"); pop(); append(
                    tc.folder
                )
                },
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = buildAnnotatedString {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold)); append("【模式】"); pop()
                    append(
                        when (tc.mode) {
                            // The when has no else, so it compiles only while these two branches
                            // cover every CaseMode.
                            CaseMode.AUTO -> "AUTO 自动断言"; CaseMode.MANUAL -> "MANUAL 人工断言"
                        }
                    )
                },
                fontSize = 13.sp,
            )
            // The description row, with its spacer, is omitted entirely when the description is
            // blank.
            if (tc.description.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = buildAnnotatedString {
                        pushStyle(SpanStyle(fontWeight = FontWeight.Bold)); append("【说明】"); pop()
                        append(tc.description)
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
        }
        HorizontalDivider()

        // For example, a Pending result with log "A" and liveLog "B" gives "A", then a blank line
        // and the separator line, then "B". For any other state only the formatted result is used.
        val detail = buildString {
            append(formatResultDetail(result))
            if (result is TestResult.Pending && liveLog.isNotEmpty()) {
                append("\n\n── SDK 运行时日志 ──\n")
                append(liveLog)
            }
        }

        /* ---- 上部：日志框（占 70%） ---- */
        if (detail.isNotEmpty() || result !is TestResult.Idle) {
            // Idle always gives an empty detail, because formatResultDetail returns "" and the
            // live log is appended only when Pending. So this box appears exactly when the result
            // is not Idle.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.7f)
                    .padding(horizontal = 12.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFF1E1E1E)
            ) {
                Column {
                    // 状态栏（底色区分状态）
                    if (result !is TestResult.Idle) {
                        // The else branch covers only Idle, which the enclosing check already
                        // excludes.
                        val bgColor = when (result) {
                            is TestResult.Pass -> Color(0xFF2E7D32).copy(alpha = 0.15f)
                            is TestResult.Fail -> Color(0xFFC62828).copy(alpha = 0.15f)
                            is TestResult.Skip -> Color(0xFFF9A825).copy(alpha = 0.15f)
                            is TestResult.Pending -> Color(0xFF1976D2).copy(alpha = 0.15f)
                            is TestResult.Running -> Color(0xFF1976D2).copy(alpha = 0.15f)
                            else -> Color.Transparent
                        }
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            color = bgColor,
                        ) {
                            Text(
                                text = formatStatusLine(result),
                                modifier = Modifier.padding(10.dp),
                            )
                        }
                    }
                    // 日志内容
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState()),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Running also formats to an empty string, so the placeholder text shows
                        // while a case is running.
                        Text(
                            text = detail.ifEmpty { "等待运行..." },
                            modifier = Modifier.padding(10.dp),
                            color = Color(0xFFD4D4D4),
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                            lineHeight = 16.sp,
                        )
                    }
                }
            }
        } else {
            // The weighted spacer takes the log box's place, so the button rows stay at the bottom
            // when no result exists.
            Spacer(Modifier.weight(1f))
        }

        /* ---- 判定按钮（仅 Pending 时显示） ---- */
        if (result is TestResult.Pending) {
            // result is a delegated var, so Kotlin cannot smart-cast it and an explicit cast is
            // needed; the lambdas below capture this snapshot of the pending log.
            val pendingResult = result as TestResult.Pending
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Runs the case's after() with a fresh TestContext, appends that context's log to
                // the pending log, and stores a Pass with duration 0. The new state ends the
                // Pending polling and hides this row.
                Button(
                    onClick = {
                        val ctx = TestContext(activity)
                        tc.after(ctx)
                        val mergedLog = pendingResult.log + ctx.getLog()
                        val manualPass = TestResult.Pass(0, mergedLog)
                        result = manualPass
                        TestResultStore.save(activity, tc.id, manualPass)
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32)),
                ) { Text("人工判定通过") }
                // Same flow as the pass button, but it builds a Fail. Note that Fail takes
                // (reason, log, duration) while Pass takes (duration, log).
                Button(
                    onClick = {
                        val ctx = TestContext(activity)
                        tc.after(ctx)
                        val mergedLog = pendingResult.log + ctx.getLog()
                        val manualFail = TestResult.Fail("人工断言失败", mergedLog, 0)
                        result = manualFail
                        TestResultStore.save(activity, tc.id, manualFail)
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC62828)),
                ) { Text("人工判定失败") }
            }
        }

        /* ---- 底部按钮行：[运行] [组件按钮...] ---- */
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 运行按钮
            Button(
                onClick = {
                    if (isRunningCase) return@Button
                    // 互斥：新用例开始运行前，给所有旧 Pending 用例注入失败结果（生命周期结束）
                    val ctx = activity
                    val allResults = TestResultStore.loadAll(ctx)
                    for ((oldId, oldResult) in allResults) {
                        // Every stored Pending result is replaced, including one left by this same
                        // case. Ids no longer in the registry keep their Pending value.
                        if (oldResult is TestResult.Pending) {
                            val oldTc = TestCaseRegistry.findById(oldId)
                            if (oldTc != null) {
                                val oldCtx = TestContext(activity)
                                // Exceptions from another case's after() are swallowed so that one
                                // failing cleanup does not stop the loop or the new run.
                                try { oldTc.after(oldCtx) } catch (_: Exception) {}
                                val forceFail = TestResult.Fail(
                                    "自动失败：新用例 ${tc.id} 开始运行，旧 Pending 用例被替换",
                                    oldResult.log + oldCtx.getLog(),
                                    0
                                )
                                // The reason names the new case id. After the loop, the click
                                // drains the SDK log buffer so polling shows only this run's
                                // output, marks the run as Running, resets the exporter, writes
                                // STARTING progress and starts the batch with the click time as
                                // its start time.
                                TestResultStore.save(ctx, oldId, forceFail)
                            }
                        }
                    }
                    // 清空 SDK 日志缓冲
                    AutoTestLogBuffer.drain()
                    isRunningCase = true
                    result = TestResult.Running
                    val counter = System.currentTimeMillis()
                    val accumulated = mutableMapOf<String, TestResult>()
                    // 重置执行状态报告
                    AutoTestResultExporter.reset(ctx)
                    AutoTestResultExporter.writeProgress(ctx, tc.folder, 1, 0, tc, "STARTING")
                    val progressCallback = StartCaseProgress(activity, tc, accumulated, { result = it }, counter, { isRunningCase = it })
                    runner.runBatch(activity, listOf(tc), progressCallback)
                },
                modifier = Modifier.weight(1f),
                enabled = !isRunningCase,
            ) {
                // While running, the button is disabled and shows a small spinner next to its
                // label; the early return in onClick also guards against a repeated click.
                if (isRunningCase) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("运行中...")
                } else {
                    Text("运行")
                }
            }

            // 组件按钮
            for (component in tc.components) {
                // One button per component, in list order; types that ComponentButton does not
                // match render nothing.
                ComponentButton(component, activity)
            }
        }
    }
}

@Composable
private fun StatusDot(result: TestResult) {
    // The when has no else and covers all six result kinds, so it keeps compiling only while
    // TestResult has no other subtype.
    val color = when (result) {
        is TestResult.Pass -> Color(0xFF2E7D32)
        is TestResult.Fail -> Color(0xFFC62828)
        is TestResult.Skip -> Color(0xFFF9A825)
        is TestResult.Pending -> Color(0xFF1976D2)
        is TestResult.Running -> Color(0xFF1976D2)
        is TestResult.Idle -> MaterialTheme.colorScheme.outline
    }
    // A 10 dp circle filled with the colour chosen above.
    Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(color))
}

/**
 * Manual verdicts store a duration of 0, so a manually passed case shows 0ms here.
 */
private fun formatStatusLine(result: TestResult): String = when (result) {
    is TestResult.Pass -> "✓ 通过 (${result.durationMs}ms)"
    is TestResult.Fail -> "✗ 失败: ${result.reason}"
    is TestResult.Skip -> "— 跳过: ${result.reason}"
    is TestResult.Pending -> "⏳ 等待人工断言"
    is TestResult.Running -> "… 运行中"
    is TestResult.Idle -> ""
}

/**
 * 格式化用例结果详情（用于 detail Text 显示）。
 */
private fun formatResultDetail(result: TestResult): String = when (result) {
    is TestResult.Pass -> result.log
    is TestResult.Fail -> "Reason: ${result.reason}\n\n---- Log ----\n${result.log}"
    is TestResult.Skip -> "Skip: ${result.reason}"
    is TestResult.Pending -> result.log
    is TestResult.Running, is TestResult.Idle -> ""
}

/**
 * 渲染单个组件按钮。根据 component.type 分发到对应的组合逻辑。
 */
@Composable
private fun ComponentButton(component: CaseComponent, context: Context) {
    // Dispatch is by the type string, followed by an unchecked cast, so each type string must
    // belong to the matching component class or the cast throws. An unknown type draws no button.
    when (component.type) {
        "launch_game" -> {
            val lc = component as LaunchGameComponent
            OutlinedButton(onClick = { launchGame(context, lc.appId, lc.versionType) }) {
                Text(lc.label)
            }
        }
        "random_game" -> {
            val rc = component as RandomGameComponent
            // Recomputed on each recomposition and passed to pickRandom together with the list and
            // poolSize; the picked id is what gets toasted and launched.
            val allAppIds = rc.appIds.joinToString(",")
            OutlinedButton(onClick = {
                val picked = RandomGameComponent.pickRandom(allAppIds, rc.appIds, rc.poolSize)
                Toast.makeText(context, "已启动: $picked", Toast.LENGTH_SHORT).show()
                launchGame(context, picked, rc.versionType)
            }) {
                Text(rc.label)
            }
        }
    }
}

private fun launchGame(context: Context, appId: String, versionType: Int) {
    // The component's integer version type is mapped to the SDK enum before any call is made.
    val vt = MiniGameVersionType.fromValue(versionType)
    try {
        // A null debug API skips the switch, and a thrown exception is only logged; in both cases
        // the launch below still goes ahead.
        SdkServiceManager.getMiniGameBridge().getDebugApi()?.switchMiniGameVersionType(vt)
    } catch (e: Exception) {
        Log.w("LaunchGame", "switchMiniGameVersionType failed", e)
    }
    // The auth code is read once, on the calling thread, before the delay, and is captured into
    // the callback.
    val authCode = SpUtil.getAuthCode(context)
    // The launch is posted to the main looper 500 ms after the version switch call returns.
    // Exceptions thrown by it are caught and logged, so they do not escape the posted runnable.
    Handler(Looper.getMainLooper()).postDelayed({
        try {
            SdkServiceManager.getMiniGameBridge().launchGame(
                appId,
                ExtraDataEditActivity.DEFAULT_EXTRA_DATA,
                LaunchAuthCodeCallback(authCode),
                LaunchGameCallback(appId, context)
            )
        } catch (e: Exception) {
            Log.e("LaunchGame", "launchGame failed", e)
        }
    }, 500L)
}
