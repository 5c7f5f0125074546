package com.example.mstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrinterBridgeTest {

    private static final int PRINTER = 0x0680;

    private static final int PHONE = 0x020C;

    private Application app;

    private PrinterBridge bridge;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        bridge = (PrinterBridge) MainActivityTest.bridge(MainActivityTest.start(), "PrinterBridge");
    }

    private BluetoothDevice device(String mac, String name, int type) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(type));
        return device;
    }

    private void pair(BluetoothDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    /** Pairs one printer and hands back the socket that the test's one print goes through. */
    private BluetoothSocket pairPrinterWithPermission() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = device("00:11:22:33:44:55", "Kasir", PRINTER);
        pair(printer);
        return printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Reads what the worker thread sends until it ends with the given bytes, then waits for the disconnect. */
    private static String sent(BluetoothSocket socket, String end) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + 10000;
        while (!bytes.toString(StandardCharsets.ISO_8859_1).endsWith(end)
                && System.currentTimeMillis() < deadline) {
            if (sink.available() > 0) {
                bytes.write(sink.read());
            } else {
                Thread.sleep(10);
            }
        }
        while (socket.isConnected() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertFalse(socket.isConnected());
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    private static long logged(String message, int times) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        long count = 0;
        while (count < times && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            count = ShadowLog.getLogsForTag("PRINTER").stream()
                    .filter(item -> item.msg.equals(message)).count();
        }
        return count;
    }

    @Test
    public void printTextSendsMarkupAsEscPosAndTwoLineFeeds() throws Exception {
        BluetoothSocket socket = pairPrinterWithPermission();

        bridge.printText("[C]Toko\n[L]Total 5000");

        assertEquals("\u001b@\u001ba\u0001Toko\n\u001ba\u0000Total 5000\n\n",
                sent(socket, "5000\n\n"));
    }

    @Test
    public void printQRCodeSendsCentredQrCodeHoldingData() throws Exception {
        BluetoothSocket socket = pairPrinterWithPermission();

        bridge.printQRCode("INV-001");

        assertEquals("\u001b@\u001ba\u0001"
                        + "\u001d(k\u0004\u00001A2\u0000"
                        + "\u001d(k\u0003\u00001C\u0008"
                        + "\u001d(k\u0003\u00001E1"
                        + "\u001d(k\n\u00001P0INV-001"
                        + "\u001d(k\u0003\u00001Q0\n\n",
                sent(socket, "1Q0\n\n"));
    }

    @Test
    public void printWithoutPermissionOrPairedPrinterSendsNothing() throws Exception {
        pair(device("00:11:22:33:44:55", "Kasir", PRINTER));
        bridge.printText("Toko");
        assertEquals(1, logged("Printer tidak ditemukan", 1));
        assertEquals(1, logged("Bluetooth permission belum diberikan", 1));

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        pair(device("00:11:22:33:44:66", "Telepon", PHONE));
        bridge.printQRCode("INV-001");
        assertEquals(2, logged("Printer tidak ditemukan", 2));
        assertEquals(1, logged("Tidak ada printer Bluetooth", 1));

        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID());
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
    }

    @Test
    public void selectedPrinterIsUsedWhilePairedElseFirstPairedIsSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        pair(device("00:11:22:33:44:55", "Kasir", PRINTER), device("00:11:22:33:44:66", "Dapur", PRINTER));

        bridge.selectPrinter("00:11:22:33:44:66");
        assertEquals("00:11:22:33:44:66", PrinterManager.getConnection(app).getDevice().getAddress());

        bridge.selectPrinter("00:11:22:33:44:99");
        assertEquals("00:11:22:33:44:55", PrinterManager.getConnection(app).getDevice().getAddress());
        assertEquals("00:11:22:33:44:55", app.getSharedPreferences("printer_pref", Context.MODE_PRIVATE)
                .getString("printer_mac", null));
    }

    @Test
    public void scanPrintersListsPairedPrintersOrNothingWithoutPermission() {
        pair(device("00:11:22:33:44:55", "Kasir", PRINTER), device("00:11:22:33:44:66", null, PRINTER),
                device("00:11:22:33:44:77", "Telepon", PHONE));

        assertEquals("[]", bridge.scanPrinters());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("[{\"name\":\"Kasir\",\"mac\":\"00:11:22:33:44:55\"},"
                + "{\"name\":\"Unknown Printer\",\"mac\":\"00:11:22:33:44:66\"}]", bridge.scanPrinters());
    }

    @Test
    public void printerIsConnectedOnlyWhileChosenPrintersConnectionOpens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertFalse(bridge.isPrinterConnected());

        pair(device("00:11:22:33:44:55", "Kasir", PRINTER));
        assertTrue(bridge.isPrinterConnected());

        // Robolectric keeps one socket a device, so once closed it cannot connect again.
        PrinterManager.getConnection(app).disconnect();
        assertFalse(bridge.isPrinterConnected());
    }

}
