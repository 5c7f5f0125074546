/*
 * Lets WebView JavaScript print on a Bluetooth ESC/POS printer, leaving printer lookup, the saved
 * choice and the cached connection to PrinterManager. Print calls return at once and queue their
 * work on one background thread, so jobs run one at a time in call order and JavaScript never
 * learns whether a print succeeded. Scan, select and connection checks run on the calling thread
 * and turn failures into logged defaults: an empty list, nothing saved, or false.
 */
package com.example.mstore;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrinterBridge {

    private final Context context;

    /**
     * A single worker runs jobs strictly in submission order, so two prints never drive the
     * printer at the same time.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    public PrinterBridge(Context context) {

        // Holding the application context rather than the caller's context lets queued jobs
        // outlive the screen that created the bridge.
        this.context = context.getApplicationContext();

    }

    // =========================================
    // PRINT TEXT
    // =========================================

    @JavascriptInterface
    public void printText(String text) {

        executor.execute(() -> {

            EscPosPrinter printer = null;

            try {

                DeviceConnection conn =
                        PrinterManager.getConnection(context);

                // With no permission or no paired printer the job is dropped after logging, and
                // nothing is retried.
                if (conn == null) {

                    Log.e("PRINTER", "Printer tidak ditemukan");
                    return;

                }

                // Printer set up as 203 dpi, 48 mm printable width and 32 characters per line;
                // printQRCode repeats the same values, so change both together.
                printer = new EscPosPrinter(
                        conn,
                        203,
                        48f,
                        32

                );

                // Text goes through the library's formatted-text markup unescaped, so any tags in
                // it take effect; the two trailing newlines add blank lines after the content.
                printer.printFormattedText(
                        text + "\n\n"
                );

            } catch (Exception e) {

                Log.e("PRINTER", "Print error", e);

            } finally {

                try {

                    // Runs even after a failed print; printer stays null when the lookup returned
                    // nothing or the constructor threw, so nothing is disconnected then.
                    if (printer != null) {

                        printer.disconnectPrinter();

                    }

                } catch (Exception ignored) {}

            }

        });

    }

    // =========================================
    // PRINT QRCODE
    // =========================================

    @JavascriptInterface
    public void printQRCode(String data) {

        executor.execute(() -> {

            EscPosPrinter printer = null;

            try {

                DeviceConnection conn =
                        PrinterManager.getConnection(context);

                if (conn == null) {

                    Log.e("PRINTER", "Printer tidak ditemukan");
                    return;

                }

                printer = new EscPosPrinter(
                        conn,
                        203,
                        48f,
                        32

                );

                // [C] centers the code, and data is placed inside the qrcode tag as-is, so the QR
                // encodes exactly the string JavaScript sent.
                printer.printFormattedText(
                        "[C]<qrcode size='8'>" +
                                data +
                                "</qrcode>\n\n"
                );

            } catch (Exception e) {

                Log.e("PRINTER", "QR print error", e);

            } finally {

                try {

                    if (printer != null) {

                        printer.disconnectPrinter();

                    }

                } catch (Exception ignored) {}

            }

        });

    }

    // =========================================
    // SCAN PRINTER
    // =========================================

    @JavascriptInterface
    public String scanPrinters() {

        try {

            // The JSON array of name and mac objects is returned as a string for JavaScript; any
            // failure gives an empty array instead.
            return PrinterManager.scanPrinters(context).toString();

        } catch (Exception e) {

            Log.e("PRINTER", "Scan error", e);

        }

        return "[]";

    }

    // =========================================
    // SELECT PRINTER
    // =========================================

    @JavascriptInterface
    public void selectPrinter(String mac) {

        try {

            // Only stores the address: a cached connection that still reports connected keeps
            // being used, because getConnection checks the cache before the saved address.
            PrinterManager.savePrinter(context, mac);

        } catch (Exception e) {

            Log.e("PRINTER", "Save printer error", e);

        }

    }

    // =========================================
    // CHECK CONNECTION
    // =========================================

    @JavascriptInterface
    public boolean isPrinterConnected() {

        try {

            // May attempt a Bluetooth connect on the JavaScript bridge thread, so this call can
            // block until that attempt ends; exceptions become false.
            return PrinterManager.isConnected(context);

        } catch (Exception e) {

            Log.e("PRINTER", "Connection check error", e);

        }

        return false;

    }

}
