/*
 * Holds the fixed set of test cases and looks them up by folder or id. ALL is built once, when the
 * object is first accessed. allFolders is derived from ALL during the same initialization, so it
 * must stay declared after ALL, because property initializers run in source order. byFolder and
 * findById scan ALL on every call.
 */
package com.tencent.wagameglobal.autotest

import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetCallbackCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetDialogCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetDisabledCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetDismissNoPanelCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetEmptyCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetHoldRefCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetLandscapeCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetNoEventCallbackCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetNoIconCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetNoPanelListenerCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetOversizeCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetRecycledIconCase
import com.tencent.wagameglobal.autotest.cases.floating_widget.FloatingWidgetResetCase
import com.tencent.wagameglobal.autotest.cases.sdk_init.CheckAndLoginCase
import com.tencent.wagameglobal.autotest.cases.sdk_init.DependencyAliveCase
import com.tencent.wagameglobal.autotest.cases.sdk_init.SdkBridgeInitCase
import com.tencent.wagameglobal.autotest.cases.sdk_init.SpStorageCase

object TestCaseRegistry {
    /**
     * The order here is the order that byFolder and allFolders report.
     */
    val ALL: List<TestCase> = listOf(
        SdkBridgeInitCase(),
        DependencyAliveCase(),
        CheckAndLoginCase(),
        SpStorageCase(),
        // 浮标挂载组件
        FloatingWidgetNoIconCase(),
        FloatingWidgetResetCase(),
        FloatingWidgetDisabledCase(),
        FloatingWidgetCallbackCase(),
        FloatingWidgetOversizeCase(),
        FloatingWidgetEmptyCase(),
        FloatingWidgetNoPanelListenerCase(),
        FloatingWidgetNoEventCallbackCase(),
        FloatingWidgetDismissNoPanelCase(),
        FloatingWidgetLandscapeCase(),
        FloatingWidgetHoldRefCase(),
        FloatingWidgetRecycledIconCase(),
        FloatingWidgetDialogCase(),
    )

    /**
     * distinct keeps first occurrences, so folders appear in the order of their first case.
     */
    val allFolders: List<String> = ALL.map { it.folder }.distinct()

    /**
     * An unknown folder yields an empty list.
     */
    fun byFolder(folder: String): List<TestCase> =
        ALL.filter { it.folder == folder }

    /**
     * Ids are not checked for uniqueness; with duplicates the earliest case wins, and an unknown
     * id gives null.
     */
    fun findById(id: String): TestCase? = ALL.firstOrNull { it.id == id }
}
