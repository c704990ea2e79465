/*
 * Receives the runner's callbacks for a folder batch run and passes each event to the Compose
 * state map, the summary text, the saved result store and the exporter's progress file. The
 * finishedCount and results it updates here are shared with the caller and handed on to the
 * exporter. All per-case callbacks must come before onAllFinish, because the final write uses the
 * results gathered by then.
 */
package com.tencent.wagameglobal

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.tencent.wagameglobal.autotest.AutoTestResultExporter
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestResult
import com.tencent.wagameglobal.autotest.TestResultStore
import com.tencent.wagameglobal.autotest.TestRunner
import kotlin.jvm.internal.Ref

/** 文件夹批量运行时的进度回调：更新界面状态、保存结果并写出进度文件。 */
class AutoTestBatchProgress(
    private val stateMap: SnapshotStateMap<String, TestResult>,
    private val activity: AutoTestActivity,
    private val folderFilter: String,
    private val cases: List<TestCase>,
    private val finishedCount: Ref.IntRef,
    private val summary: MutableState<String>,
    private val results: MutableMap<String, TestResult>,
    private val startTime: Long,
    private val onAutoRunConsumed: () -> Unit,
    private val running: MutableState<Boolean>
) : TestRunner.Progress {
    /**
     * The progress written at start passes the count before this case is counted, so the first
     * case of a run reports 0 finished.
     */
    override fun onCaseStart(tc: TestCase) {
        stateMap[tc.id] = TestResult.Running
        summary.value = "运行中: ${tc.id}  ${tc.name}"
        AutoTestResultExporter.writeProgress(activity, folderFilter, cases.size, finishedCount.element, tc, "RUNNING")
    }

    /**
     * The count is bumped before the progress write, so it includes this case; finishing the third
     * of 5 cases passes 3 with a total of 5.
     */
    override fun onCaseFinish(tc: TestCase, result: TestResult) {
        stateMap[tc.id] = result
        TestResultStore.save(activity, tc.id, result)
        results[tc.id] = result
        finishedCount.element++
        val status = when (result) {
            is TestResult.Pass -> "PASS"
            is TestResult.Fail -> "FAIL"
            is TestResult.Skip -> "SKIP"
            is TestResult.Pending -> "PENDING"
            else -> "UNKNOWN"
        }
        AutoTestResultExporter.writeProgress(activity, folderFilter, cases.size, finishedCount.element, tc, status)
    }

    /**
     * The totals shown in the summary come from the runner's arguments, not from finishedCount.
     */
    override fun onAllFinish(total: Int, pass: Int, fail: Int, skip: Int) {
        summary.value = "完成: 共 $total 条，通过 $pass，失败 $fail，跳过 $skip"
        // Running is cleared first; then the final report is written, the activity may finish, and
        // the auto-run trigger is marked as used, in that order.
        running.value = false
        AutoTestResultExporter.writeFinal(activity, folderFilter, startTime, cases, results)
        activity.maybeFinishAfterAutoRun()
        onAutoRunConsumed()
    }
}
