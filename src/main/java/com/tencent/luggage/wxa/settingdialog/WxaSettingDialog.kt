/*
 * Shows a list of preferences backed by a private SharedPreferences file, as a dialog page managed
 * by a PageStack. The constructor inflates the layout and builds the adapter from those
 * preferences. onShow then sizes the content, wires the back and close views, registers a dismiss
 * listener and attaches the adapter and list listeners, so list clicks and checkbox persistence
 * only work after onShow. Both item clicks and checkbox changes go to the host activity's
 * onPreferenceTreeClick, and outcomes go out through onResult. Dismissal detaches the adapter from
 * the list and then runs onDismiss.
 */
package com.tencent.luggage.wxa.settingdialog

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.preference.Preference
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.tencent.luggage.setting.ui.WxaSettingActivity
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.mm.plugin.appbrand.widget.dialog.DialogDismissListener
import com.tencent.mm.plugin.appbrand.widget.dialog.DialogWidget
import com.tencent.mm.plugin.appbrand.widget.dialog.PageStack
import com.tencent.mm.ui.Log
import com.tencent.weui.base.preference.CheckBoxPreference
import com.tencent.weui.base.preference.IPreferenceScreen
import com.tencent.weui.base.preference.PreferenceAdapter

/**
 * The Dialog itself is built on overrideContext, while clicks go to hostActivity; menuViewSize,
 * when given, holds a width at index 0 and a minimum height at index 1.
 */
class WxaSettingDialog(
    private val hostActivity: WxaSettingActivity,
    overrideContext: Context,
    private val menuViewSize: IntArray?,
) : Dialog(overrideContext), DialogWidget {
    /**
     * Inflated with no parent, so it has no layout params until onShow assigns them.
     */
    private val rootView: ViewGroup = View.inflate(
        overrideContext,
        R.layout.dialog_layout_preference_list_content_wxa_setting,
        null
    ) as ViewGroup

    /**
     * Stays null until onShow, which is why every use below is null-safe.
     */
    private var dialogManager: PageStack? = null

    private var onDismiss: () -> Unit = {}

    var onBackClick: () -> Unit = {}

    /**
     * Receives false from the close view, and true when this dialog's dismissal leaves the stack
     * with no current dialog.
     */
    var onResult: (Boolean) -> Unit = {}

    var onChildDismissed: () -> Unit = {}

    var onCancel: () -> Unit = {}

    private var titleText: String? = null

    private var titleView: TextView? = null

    /**
     * The text is kept in titleText because titleView is only looked up in onShow; after that,
     * calls update the view directly.
     */
    fun setTitle(title: String?) {
        titleText = title
        if (titleView != null) {
            titleView!!.text = title
        }
    }

    private var preferences: SharedPreferences? = null

    fun getSharedPreferences2(): SharedPreferences? {
        return preferences
    }

    private var adapter: PreferenceAdapter? = null

    override fun getContentView(): View {
        return rootView
    }

    override fun onShow(dialogManager: PageStack?) {
        this.dialogManager = dialogManager
        // For example, menuViewSize [720, 1000] gives a 720 px wide, wrap-content layout with a
        // 1000 px minimum height, while null gives full parent width.
        val contentLayoutParams: RelativeLayout.LayoutParams = if (menuViewSize == null) {
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            rootView.minimumHeight = menuViewSize[1]
            RelativeLayout.LayoutParams(
                menuViewSize[0],
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootView.layoutParams = contentLayoutParams
        // The stack notifies about every dialog it dismisses, so the callback filters by identity
        // and ignores other widgets.
        this.dialogManager?.addOnDismissListener(object : DialogDismissListener {
            override fun onDialogDismissed(dialogWidget: DialogWidget?) {
                if (dialogWidget != this@WxaSettingDialog) return

                // Notify, stop listening, and report success once no dialog is left
                onChildDismissed()

                // The listener unregisters itself, so it fires at most once for each call to
                // onShow.
                this@WxaSettingDialog.dialogManager?.removeOnDismissListener(this)
                // Success is reported only when dismissing this dialog emptied the stack.
                if (this@WxaSettingDialog.dialogManager?.getCurrentDialog() == null) {
                    onResult(true)
                }
            }
        })
        backView = rootView.findViewById<View>(R.id.preference_dialog_back)
        titleView = rootView.findViewById<TextView>(R.id.preference_dialog_title)
        closeView = rootView.findViewById<View>(R.id.preference_dialog_close)
        listView = rootView.findViewById<ListView>(android.R.id.list)
        if (backView != null) {
            backView!!.setOnClickListener { _: View? ->
                onBackClick()
                // onBackClick runs before dismissal; the dismissal then reaches the listener
                // above, which may also report onResult(true).
                this@WxaSettingDialog.dialogManager?.dismissDialog(this@WxaSettingDialog)
            }
        }
        if (titleView != null) {
            // A title already set in the layout wins; titleText only fills an empty view.
            if (TextUtils.isEmpty(titleView!!.text) && !TextUtils.isEmpty(titleText)) {
                titleView!!.text = titleText
            }
        }
        if (closeView != null) {
            closeView!!.setOnClickListener { _: View? ->
                onResult(false)
            }
        }
        // Checkbox changes are persisted here; only they report the change as handled
        adapter!!.setOnPreferenceChangeListener { preference, _ ->
            if (processing) {
                return@setOnPreferenceChangeListener false
            }

            if (!preference.isEnabled) return@setOnPreferenceChangeListener false
            if (!preference.isSelectable) return@setOnPreferenceChangeListener false

            processing = true
            var invokePreferenceClick = false

            if (preference is CheckBoxPreference) {
                preference.setChecked(preference.isChecked)
                if (preference.isPersistent) {
                    // Written under the preference's key with apply(), which commits
                    // asynchronously.
                    preferences!!.edit().putBoolean(preference.getKey(), preference.isChecked)
                        .apply()
                }
                invokePreferenceClick = true
                checkboxChanged = true
            }

            // Preferences without a key are never passed to the host activity.
            if (preference.getKey() != null) {
                dispatchPreferenceClick(adapter as IPreferenceScreen?, preference)
            }

            if (invokePreferenceClick) {
                adapter!!.notifyDataSetChanged()
            }
            processing = false
            // True only for checkboxes; every other preference reports the change as not handled.
            return@setOnPreferenceChangeListener invokePreferenceClick

        }

        listView!!.setAdapter(adapter)

        listView!!.onItemClickListener = AdapterView.OnItemClickListener { adapterView: (AdapterView<*>), _: View?, i: Int, _: Long ->
            val preference: Preference = adapterView.getAdapter().getItem(i) as (Preference)
            if (!preference.isEnabled) return@OnItemClickListener
            if (!preference.isSelectable) return@OnItemClickListener
            // Checkboxes are skipped here because the change listener already dispatches them,
            // which would otherwise send the click twice.
            if (preference is CheckBoxPreference) return@OnItemClickListener
            if (preference.getKey() == null) return@OnItemClickListener
            dispatchPreferenceClick(adapter as IPreferenceScreen?, preference)
        }
        listView!!.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { _: (AdapterView<*>)?, _: View?, position: Int, _: Long ->
                if (position < listView!!.getHeaderViewsCount()) {
                    return@OnItemLongClickListener false
                }
                val pos = position - listView!!.getHeaderViewsCount()
                if (pos >= adapter!!.getCount()) {
                    Log.e(
                        TAG,
                        "itemlongclick, outofindex, %d, %d",
                        pos,
                        adapter!!.getCount()
                    )
                    return@OnItemLongClickListener false
                }
                val preference: Preference = adapter!!.getItem(pos) as (Preference)
                // onPreferenceLongClick returns false here, so the long press is never consumed.
                onPreferenceLongClick(adapter as IPreferenceScreen?, preference, listView)
            }
        listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Focus is dropped as soon as the user starts dragging the list.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    if (currentFocus != null) {
                        currentFocus!!.clearFocus()
                    }
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int,
            ) {
            }
        })
    }

    override fun onWidthChanged(widthPx: Int) {
    }

    fun onPreferenceLongClick(
        screen: IPreferenceScreen?,
        preference: Preference,
        view: View?,
    ): Boolean {
        return false
    }

    override fun onCancelled() {
    }

    /**
     * Outside touches never cancel the dialog, although isCancelable still allows cancelling.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getDialogLevel(): Int {
        return 1
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    fun canRefresh(): Boolean {
        return true
    }

    fun getPreferenceScreen(): IPreferenceScreen? {
        return adapter as IPreferenceScreen?
    }

    /**
     * canRefresh always returns true here, so this only redraws the list when an adapter exists.
     */
    fun refresh() {
        if (!canRefresh()) return
        if (adapter != null) adapter!!.notifyDataSetChanged()
    }

    fun dispatchPreferenceClick(
        preferenceScreen: IPreferenceScreen?,
        preference: Preference?,
    ): Boolean {
        // The host's result is returned, but callers in this class ignore it.
        return hostActivity.onPreferenceTreeClick(preferenceScreen, preference)
    }

    /**
     * Runs on dismissal; before onShow listView is null and nothing happens.
     */
    private fun clearAdapter() {
        if (listView == null) return
        listView!!.setAdapter(null)
    }

    /**
     * Init blocks and property initializers run in declaration order, so listView, processing,
     * closeView and backView below are set only after this block and must not be used here. The
     * file name follows the name Android uses for an app's default preferences.
     */
    init {
        preferences = context.getSharedPreferences(
            context.packageName + "_preferences",
            Context.MODE_PRIVATE
        )
        adapter = createAdapter(preferences!!)
    }

    private fun createAdapter(preferences: (SharedPreferences)): PreferenceAdapter = PreferenceAdapter(context, preferences)

    private var listView: ListView? = null

    fun setContentVisible(visible: Boolean) {
        // Posted to the view's queue, so the change applies after pending work; INVISIBLE keeps
        // the layout space that GONE would release.
        rootView.post { rootView.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE) }
    }

    /**
     * Menu height minus the banner's declared height, for example 1000 - 120 = 880 px.
     */
    private fun computeContentHeight(menuViewSize: IntArray): Int {
        return (menuViewSize[1]
                - rootView.findViewById<View>(R.id.preference_tips_banner_view)!!
            .getLayoutParams().height)
    }

    /**
     * Swaps the list for the loading area; when a menu size exists, the loading area takes the
     * content height from computeContentHeight.
     */
    fun showLoading() {
        val loadingAreaView: View = rootView.findViewById<View>(R.id.wxa_setting_loading_area)!!
        loadingAreaView.setVisibility(View.VISIBLE)
        rootView.findViewById<View>(android.R.id.list)!!.setVisibility(View.GONE)
        if (menuViewSize != null) {
            val params: ViewGroup.LayoutParams = loadingAreaView.getLayoutParams()
            params.height = computeContentHeight(menuViewSize)
            loadingAreaView.setLayoutParams(params)
        }
    }

    /**
     * Reverses showLoading but leaves the loading area's adjusted height as it is.
     */
    fun hideLoading() {
        rootView.findViewById<View>(R.id.wxa_setting_loading_area)!!.setVisibility(View.GONE)
        rootView.findViewById<View>(android.R.id.list)!!.setVisibility(View.VISIBLE)
    }

    private var processing = false
    /**
     * Set once any checkbox change is handled; nothing here resets it.
     */
    private var checkboxChanged: Boolean = false
    private var closeView: View? = null
    private var backView: View? = null

    fun setWording(showSwitch: Boolean, wording: String) {
    }

    /**
     * Called by the stack and by notifyDismissed: it first detaches the adapter, then runs the
     * onDismiss callback.
     */
    override fun onDismissed() {
        clearAdapter()
        onDismiss()
    }

    /**
     * After the Dialog closes, runs the same cleanup as a stack dismissal through notifyDismissed.
     */
    override fun dismiss() {
        super.dismiss()

        notifyDismissed()
    }

    fun notifyDismissed() {
        onDismissed()
    }

    companion object {
        private const val TAG = "WMPF.WxaSettingDialog"
    }
}
