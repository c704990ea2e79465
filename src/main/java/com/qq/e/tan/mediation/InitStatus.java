/*
 * Immutable status snapshot for one network, stored in AdnManager.initStatuses; toStatusText turns
 * it into a display string.
 */
package com.qq.e.tan.mediation;

import android.text.TextUtils;

import com.qq.e.tan.enums.InitStatusType;

public final class InitStatus {

    public final int status;

    public final int errorCode;

    public final String errorMessage;

    public InitStatus(int status, int errorCode, String errorMessage) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static String toStatusText(InitStatus initStatus) {
        String statusText;
        // A null status or a code of 0 reads as not started without consulting InitStatusType.
        if (initStatus == null || initStatus.status == 0) {
            statusText = "Not Started";
        } else {
            // The switch uses the ordinal that InitStatusType gives for the code, not the raw
            // code.
            switch (InitStatusType.ordinalOf(initStatus.status)) {
                case 1:
                    statusText = "Initializing";
                    break;
                case 2:
                    statusText = "Initialized";
                    break;
                case 3:
                    // Example: errorCode -4 with message "ADN initialize timeout" gives
                    // "Initialize Failed (-4) ADN initialize timeout"; errorCode 0 with no message
                    // gives just "Initialize Failed".
                    if (initStatus.errorCode != 0 || !TextUtils.isEmpty(initStatus.errorMessage)) {
                        String errorMessage = initStatus.errorMessage;
                        // Replaces null so the text never shows the word null after the code.
                        if (errorMessage == null) {
                            errorMessage = "";
                        }
                        statusText = "Initialize Failed (" + initStatus.errorCode + ") " + errorMessage;
                        break;
                    } else {
                        statusText = "Initialize Failed";
                        break;
                    }
                default:
                    statusText = "Not Started";
                    break;
            }
        }
        return statusText;
    }
}
