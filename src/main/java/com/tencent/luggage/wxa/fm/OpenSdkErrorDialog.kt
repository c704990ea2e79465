/*
 * Shows an error alert with the transfer-error title. When no page is given, it opens
 * WxaAlertActivity from the application context. When a page is given, it posts work to ThreadPool
 * that builds an AlertDialog2 and shows it through the page runtime's dialog container.
 */
package com.tencent.luggage.wxa.fm

import android.content.DialogInterface
import com.tencent.luggage.ui.WxaAlertActivity
import com.tencent.luggage.wxa.db.AlertParams
import com.tencent.luggage.wxa.ri.AppContextHolder
import com.tencent.luggage.wxa.sp.ThreadPool
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.mm.plugin.appbrand.AppBrandPage
import com.tencent.mm.plugin.appbrand.widget.dialog.AlertDialog2
import com.tencent.mm.plugin.appbrand.widget.dialog.DialogWidget

object OpenSdkErrorDialog {
    fun showError(appBrandPage: AppBrandPage?, message: String) {
        if (appBrandPage == null) {
            WxaAlertActivity.show(
                AppContextHolder.getContext(),
                AlertParams.TitleMessage(
                    AppContextHolder.getContext().getString(R.string.error_open_sdk_transfer_title),
                    message
                )
            )
            return
        }
        ThreadPool.instance.post {
            showErrorDialog(appBrandPage, message)
        }
    }

    private fun showErrorDialog(appBrandPage: AppBrandPage, message: String) {
        // The page must have a runtime here. If it does not, the non-null assertion throws on the
        // pool thread.
        val appBrandRuntime = appBrandPage.getRuntime()!!
        val pageStack = appBrandRuntime.getDialogContainer()
        val errorDialog = AlertDialog2(appBrandPage.getContext())
        errorDialog.setMessage(message)
        errorDialog.setTitle(appBrandPage.getContext().getString(R.string.error_open_sdk_transfer_title))
        // The OK button only dismisses the dialog; the interface and button index are passed along
        // but not used.
        errorDialog.setPositiveButton(R.string.button_ok) { dl: DialogInterface?, which: Int -> this.dismissDialog(errorDialog, dl, which) }
        // The dialog is neither cancelable nor closed by outside touches, so OK is the only way to
        // close it.
        errorDialog.setCanceledOnTouchOutside(false)
        errorDialog.setCancelable(false)
        pageStack.showDialog(errorDialog as DialogWidget)
    }

    private fun dismissDialog(dlg: AlertDialog2, dl: DialogInterface?, which: Int) {
        dlg.dismiss()
    }

    /**
     * The resource is resolved with the application context before delegating, so both display
     * paths get a plain string.
     */
    fun showErrorById(appBrandPage: AppBrandPage?, resId: Int) {
        showError(appBrandPage, AppContextHolder.getContext().getString(resId))
    }

}
