/*
 * Records a mediation whose debug flag is 1: its id, ad scene and distinct ADN labels. It keeps
 * the given list itself rather than a copy.
 */
package com.qq.e.tan.mediation2;

import java.util.ArrayList;
import java.util.List;

public final class TestModeInfo {
    public final String mediationId;
    public final String adScene;
    public final List<String> adnList;

    public TestModeInfo(String mediationId, String adScene, ArrayList<String> adnList) {
        this.mediationId = mediationId;
        this.adScene = adScene;
        this.adnList = adnList;
    }
}
