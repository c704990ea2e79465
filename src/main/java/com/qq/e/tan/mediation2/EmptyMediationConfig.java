/*
 * A MediationConfig parsed from an empty JSON object, so every list is empty.
 */
package com.qq.e.tan.mediation2;

import org.json.JSONObject;

public final class EmptyMediationConfig extends MediationConfig {
    public EmptyMediationConfig() {
        super(new JSONObject());
    }
}
