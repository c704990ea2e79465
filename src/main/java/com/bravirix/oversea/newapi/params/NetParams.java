/*
 * Holds a DRM info string that stays empty until a caller sets it.
 */
package com.bravirix.oversea.newapi.params;

public class NetParams {
    public String drmInfo = "";
}
