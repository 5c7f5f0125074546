/*
 * Builds the app's one screen: a WebView with JavaScript on, two Java objects that the page's
 * script can call as PrinterBridge and NetworkBridge, and the store URL taken from resources. On
 * API 31 and up it then asks for Bluetooth and location permissions.
 */
package com.example.mstore;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the store page and hands its script the printer and network bridges.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WebView webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);

        // Keeps the store's links inside the app.
        webView.setWebViewClient(new WebViewClient());

        // Both interfaces are added before loadUrl because WebView injects them only from the next
        // page load onward, so the first store page already sees both names.
        webView.addJavascriptInterface(new PrinterBridge(this), "PrinterBridge");
        webView.addJavascriptInterface(new NetworkBridge(this), "NetworkBridge");

        webView.loadUrl(getString(R.string.store_url));

        // Printing needs BLUETOOTH_CONNECT from API 31; without location Android hides the SSID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // The page starts loading before the user answers, and request code 1 is handled
            // nowhere in this class.
            requestPermissions(new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 1);

        }

    }

}
