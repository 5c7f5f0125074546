// Stand-in for the ESC/POS printer library's printer, which no registry here serves: turns the
// formatted-text markup ([L], [C], [R] line prefixes and <qrcode size='N'>) into ESC/POS bytes.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter {

    /** Code page 0 (PC437), the one an ESC/POS printer starts in. */
    private static final Charset CODE_PAGE = Charset.forName("IBM437");

    private static final Pattern QR_CODE = Pattern.compile("<qrcode size='(\\d+)'>(.*?)</qrcode>");

    private final DeviceConnection connection;

    /** Dots per inch, width and characters per line are not used: this stand-in does not wrap. */
    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM,
            int printerNbrCharactersPerLine) throws IOException {
        this.connection = connection;
        if (!connection.isConnected()) {
            connection.connect();
        }
    }

    /**
     * Only the [L], [C] and [R] prefixes and <qrcode> tags become commands in this stub; the
     * library's other tags, such as <b>, <u>, <font> and <img>, are sent here as literal text,
     * while the library turns them into styling or images.
     */
    public void printFormattedText(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, '@'});
        String[] lines = text.split("\n", -1);
        // What follows the last line feed is a line only when it holds text.
        int count = lines[lines.length - 1].isEmpty() ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) {
            String line = lines[i];
            int align = line.startsWith("[L]") ? 0 : line.startsWith("[C]") ? 1
                    : line.startsWith("[R]") ? 2 : -1;
            if (align >= 0) {
                out.write(new byte[]{0x1B, 'a', (byte) align});
                line = line.substring(3);
            }
            Matcher qrCode = QR_CODE.matcher(line);
            int start = 0;
            while (qrCode.find()) {
                out.write(line.substring(start, qrCode.start()).getBytes(CODE_PAGE));
                writeQrCode(out, Integer.parseInt(qrCode.group(1)),
                        qrCode.group(2).getBytes(StandardCharsets.UTF_8));
                start = qrCode.end();
            }
            out.write(line.substring(start).getBytes(CODE_PAGE));
            out.write('\n');
        }
        connection.write(out.toByteArray());
    }

    public void disconnectPrinter() throws IOException {
        connection.disconnect();
    }

    /** GS ( k: model 2, module size, error correction M, store the data, print it. */
    private static void writeQrCode(ByteArrayOutputStream out, int size, byte[] data)
            throws IOException {
        int length = data.length + 3;
        out.write(new byte[]{0x1D, '(', 'k', 4, 0, '1', 'A', '2', 0});
        out.write(new byte[]{0x1D, '(', 'k', 3, 0, '1', 'C', (byte) size});
        out.write(new byte[]{0x1D, '(', 'k', 3, 0, '1', 'E', '1'});
        out.write(new byte[]{0x1D, '(', 'k', (byte) length, (byte) (length >> 8), '1', 'P', '0'});
        out.write(data);
        out.write(new byte[]{0x1D, '(', 'k', 3, 0, '1', 'Q', '0'});
    }

}
