/*
 * Reports the current Wi-Fi network name and frequency to WebView JavaScript as a JSON string,
 * read fresh from the system Wi-Fi service on each call.
 */
package com.example.mstore;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class NetworkBridge {

    Context context;

    public NetworkBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getNetworkInfo() {

        try {

            WifiManager wm =
                    (WifiManager) context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wm.getConnectionInfo();

            JSONObject obj = new JSONObject();

            // The platform reports SSIDs wrapped in double quotes, so every quote character is
            // removed.
            obj.put("ssid", info.getSSID().replace("\"", ""));
            obj.put("frequency", info.getFrequency());

            return obj.toString();

        } catch (Exception e) {

            // Any failure, such as a missing service or connection info, returns an empty JSON
            // object.
            return "{}";

        }

    }

}
