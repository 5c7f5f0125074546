/*
 * Robolectric tests that start MainActivity as the launcher would and inspect, through shadows,
 * what onCreate set up: the application class, JavaScript, both bridges, the loaded URL and the
 * permission request. start() and bridge() are static so that PrinterBridgeTest can reach the same
 * bridge objects the page would get. The network test gives the Wi-Fi shadow a connection and
 * checks the JSON that NetworkBridge returns, both with and without the Wi-Fi permission.
 */
package com.example.mstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity, as the launcher does. */
    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.example.mstore");
        // setup() runs the activity through create, start and resume, so the bridges and the
        // loadUrl call are in place when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static Object bridge(MainActivity activity, String name) {
        WebView webView = activity.findViewById(R.id.webView);
        // Gives the object registered under that name, or null when none was added; the callers
        // cast it to the expected bridge type.
        return shadowOf(webView).getJavascriptInterface(name);
    }

    @Test
    public void startShowsStorePageWithBridgesAndAsksForPermissions() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);

        assertTrue(activity.getApplication() instanceof MStoreApp);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("PrinterBridge") instanceof PrinterBridge);
        assertTrue(shadow.getJavascriptInterface("NetworkBridge") instanceof NetworkBridge);
        assertEquals(activity.getString(R.string.store_url), shadow.getLastLoadedUrl());
        // Below API 31 onCreate requests nothing and getLastRequestedPermission would be null, so
        // this assertion relies on Robolectric running at API 31 or higher.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_CONNECT));
    }

    @Test
    public void networkInfoGivesSsidWithoutQuotesAndFrequencyOrEmptyJson() {
        NetworkBridge network = (NetworkBridge) bridge(start(), "NetworkBridge");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Kasir-1");
        shadowOf(info).setFrequency(2437);
        shadowOf(wifi).setConnectionInfo(info);

        // WifiInfo reports the SSID wrapped in double quotes; the next assertion shows that
        // getNetworkInfo strips them and sends frequency 2437 as a number.
        assertEquals("\"Kasir-1\"", info.getSSID());
        assertEquals("{\"ssid\":\"Kasir-1\",\"frequency\":2437}", network.getNetworkInfo());

        // With the permission withdrawn, the shadow WifiManager throws SecurityException from
        // getConnectionInfo, and the bridge then answers with an empty JSON object.
        shadowOf(wifi).setAccessWifiStatePermission(false);
        assertEquals("{}", network.getNetworkInfo());
    }

}
