/*
 * Test screen that shows one SDK string resource in three locales. On create it connects two
 * buttons. The detect button asks the SDK resource bridge for the id of "wxa_menu_setting". It
 * then builds one Context per locale from a copy of the current configuration and reads that same
 * id through each. The export button only writes placeholder text. tvContent is the single output
 * for both actions.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.shared.R
import java.util.Locale

/**
 * 全球版多语言检测测试界面
 */
class GlobalLanguageActivity : Activity() {

    companion object {
        private const val TAG = "wxMiniGame.GlobalLanguageActivity"
    }

    /**
     * Assigned in onCreate, so the click handlers must only run after it.
     */
    private lateinit var tvContent: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_global_language)

        tvContent = findViewById(R.id.tvContent)

        findViewById<Button>(R.id.btnLanguageDetect).setOnClickListener {
            onClickLanguageDetect(it)
        }
        findViewById<Button>(R.id.btnExportFile).setOnClickListener {
            onClickExportFile(it)
        }
    }

    fun onClickBack(v: View) {
        finish()
    }

    /**
     * 读取 SDK 中 wxa_menu_setting 的多语言文本
     * 语言：中文（zh-CN）、英文（en-US）、法文（fr-FR）
     */
    fun onClickLanguageDetect(v: View) {
        val resourceId = SdkServiceManager.getSdkResourceBridge().getSdkLanguageResourceId("wxa_menu_setting")

        // Zero is not a usable resource id, so reading stops here before any getString call.
        if (resourceId == 0) {
            tvContent.text = "读取多语言资源失败：资源 wxa_menu_setting 不存在"
            return
        }

        // 依次切换不同语言，创建对应的 Context
        val configuration = Configuration(resources.configuration)
        // One Configuration is reused: each locale is set just before its context is created, so
        // each context is built with that locale.
        configuration.setLocale(Locale("zh", "CN"))
        val zhContext = createConfigurationContext(configuration)
        configuration.setLocale(Locale("en", "US"))
        val enContext = createConfigurationContext(configuration)
        configuration.setLocale(Locale("fr", "FR"))
        val frContext = createConfigurationContext(configuration)

        // getString throws if the id cannot be resolved; the exception message then replaces the
        // whole result text.
        try {
            val zhText = zhContext.getString(resourceId)
            val enText = enContext.getString(resourceId)
            val frText = frContext.getString(resourceId)
            tvContent.text = "wxa_menu_setting 多语言文本：\n\n中文（中国）：" + zhText +
                "\n英文（美国）：" + enText +
                "\n法文（法国）：" + frText
        } catch (e: Exception) {
            tvContent.text = "读取多语言资源失败：${e.message}"
        }
    }

    fun onClickExportFile(v: View) {
        tvContent.text = "文件导出功能开发中...\n\n导出内容将包含：\n- 检测到的语言列表\n- 每种语言的统计信息\n- 时间戳\n- 导出格式：JSON/CSV/TXT"
    }
}
