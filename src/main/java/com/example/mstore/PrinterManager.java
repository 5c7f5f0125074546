/*
 * Finds, remembers and connects the app's Bluetooth ESC/POS printer. The choice lives in two
 * places: a static connection shared by every caller in the process, and a MAC address in private
 * shared preferences. getConnection resolves in a fixed order: permission, live cached connection,
 * saved address among paired printers, then the first paired printer, whose address it then saves.
 * Each public method catches its own errors and returns null, an empty list or false.
 */
package com.example.mstore;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrinterManager {

    private static final String TAG = "PRINTER";

    private static final String PREF = "printer_pref";

    private static final String KEY_MAC = "printer_mac";

    /**
     * Reused only while it reports connected; it is overwritten on a saved-address match or by the
     * first-paired fallback, which may set it to null.
     */
    private static BluetoothConnection connection = null;

    private static boolean hasBluetoothPermission(Context context) {

        // From Android 12 (API 31) BLUETOOTH_CONNECT is a runtime permission; on older versions
        // there is no runtime grant to check, so this passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            return ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED;

        }

        return true;

    }

    public static BluetoothConnection getConnection(Context context) {

        try {

            if (!hasBluetoothPermission(context)) {

                Log.e(TAG, "Bluetooth permission belum diberikan");
                return null;

            }

            // A live cached connection wins over everything, even a newer saved address.
            if (connection != null && connection.isConnected()) {

                return connection;

            }

            SharedPreferences prefs =
                    context.getSharedPreferences(PREF, Context.MODE_PRIVATE);

            String savedMac = prefs.getString(KEY_MAC, null);

            // The paired printers are listed before any matching, so an empty list ends the lookup
            // even when an address is saved.
            BluetoothConnection[] realPrinters =
                    new BluetoothPrintersConnections().getList();

            if (realPrinters == null || realPrinters.length == 0) {

                Log.e(TAG, "Tidak ada printer Bluetooth");
                return null;

            }

            // =========================
            // MATCH SAVED PRINTER
            // =========================

            if (savedMac != null) {

                // Addresses are compared by exact string equality, so the saved value must match
                // getAddress output character for character, case included.
                for (BluetoothConnection printer : realPrinters) {

                    if (printer.getDevice() != null &&
                            savedMac.equals(printer.getDevice().getAddress())) {

                        connection = printer;

                        Log.d(TAG, "Connect saved printer: " + savedMac);

                        return connection;

                    }

                }

            }

            // =========================
            // AUTO SELECT PRINTER
            // =========================

            connection = BluetoothPrintersConnections.selectFirstPaired();

            // The fallback overwrites the saved address, so if the saved printer is no longer
            // paired, the first paired one replaces it for later calls.
            if (connection != null && connection.getDevice() != null) {

                prefs.edit()
                        .putString(KEY_MAC, connection.getDevice().getAddress())
                        .apply();

                Log.d(TAG, "Auto selected printer: " +
                        connection.getDevice().getAddress());

            }

            // May be null when selectFirstPaired finds nothing; callers treat null as no printer.
            return connection;

        } catch (SecurityException e) {

            // A SecurityException, for example from a revoked Bluetooth permission, gets its own
            // log message; both catch paths end in null.
            Log.e(TAG, "Bluetooth security error", e);

        } catch (Exception e) {

            Log.e(TAG, "Connection error", e);

        }

        return null;

    }

    public static JSONArray scanPrinters(Context context) {

        JSONArray arr = new JSONArray();

        try {

            // Without permission the result is an empty array, the same as having no paired
            // printers.
            if (!hasBluetoothPermission(context)) {

                return arr;

            }

            BluetoothConnection[] list =
                    new BluetoothPrintersConnections().getList();

            if (list == null) {

                return arr;

            }

            for (BluetoothConnection p : list) {

                // Entries without a device are skipped; an exception partway keeps the entries
                // already added, so the array may be partial.
                if (p.getDevice() != null) {

                    JSONObject obj =
                            new JSONObject();

                    String name =
                            p.getDevice().getName();

                    String mac =
                            p.getDevice().getAddress();

                    // A missing device name becomes Unknown Printer; a null mac makes
                    // JSONObject.put remove the key, so that entry has no mac field.
                    obj.put(
                            "name",
                            name != null ? name : "Unknown Printer"
                    );

                    obj.put("mac", mac);

                    arr.put(obj);

                }

            }

        } catch (Exception e) {

            Log.e(TAG, "Scan printer error", e);

        }

        return arr;

    }

    public static void savePrinter(Context context, String mac) {

        try {

            SharedPreferences prefs =
                    context.getSharedPreferences(PREF, Context.MODE_PRIVATE);

            // apply updates the in-memory preferences at once and writes to disk in the
            // background; a null mac removes the saved address, so the next lookup falls back to
            // the first paired printer.
            prefs.edit()
                    .putString(KEY_MAC, mac)
                    .apply();

            Log.d(TAG, "Printer saved: " + mac);

        } catch (Exception e) {

            Log.e(TAG, "Save printer error", e);

        }

    }

    /**
     * Goes through getConnection, so checking may pick a printer and save its address; a chosen
     * printer that is not connected is connected here and stays so for the next print.
     */
    public static boolean isConnected(Context context) {

        try {

            BluetoothConnection conn =
                    getConnection(context);

            // A failed connect throws and is caught below, so the caller gets false rather than an
            // error.
            if (conn != null && !conn.isConnected()) {

                conn.connect();

            }

            return conn != null && conn.isConnected();

        } catch (Exception e) {

            Log.e(TAG, "Check connection error", e);

        }

        return false;

    }

}
