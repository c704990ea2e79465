package com.qq.e.tan.adapter;

import org.junit.BeforeClass;
import stubs.server.Backends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.qq.e.tan.adapter.mintegral.util.ErrorAdapter;
import com.qq.e.tan.common.ProviderNameBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that find a network's helper classes and read Mintegral's error strings. */
@RunWith(RobolectricTestRunner.class)
public class AdapterHelpersTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }
    @Test
    public void providerNameIsTheNetworkPackagePlusSuffix() {
        assertEquals("com.qq.e.tan.adapter.bigo.util.AdnInitializer",
                ProviderNameBuilder.build("com.qq.e.tan.adapter.bigo.reward.BigoRewardVideoAdAdapter", ".util.AdnInitializer"));
        // the semi-auto AdMob config names the manager, not an adapter
        assertEquals("com.qq.e.tan.adapter.admob.util.BidderTokenProviderImpl",
                ProviderNameBuilder.build("com.qq.e.tan.adapter.admob.util.AdmobManager", ".util.BidderTokenProviderImpl"));
        assertNull(ProviderNameBuilder.build("Adapter", ".util.AdnInitializer"));
        assertNull(ProviderNameBuilder.build("", ".util.AdnInitializer"));
    }

    @Test
    public void mintegralErrorCodeIsReadFromTheMessage() {
        assertEquals(Pair.create(3, "3: No fill"), ErrorAdapter.adaptError("3: No fill"));
        assertEquals(Pair.create(-1, "no ads available"), ErrorAdapter.adaptError("no ads available"));
        assertEquals(Pair.create(-1, "unknown error"), ErrorAdapter.adaptError(null));
    }
}
