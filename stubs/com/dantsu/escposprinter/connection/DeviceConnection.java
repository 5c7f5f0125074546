// Stand-in for the ESC/POS printer library's connection type, which no registry here serves:
// a byte stream to a printer.
package com.dantsu.escposprinter.connection;

import java.io.IOException;

public interface DeviceConnection {

    void connect() throws IOException;

    boolean isConnected();

    void write(byte[] bytes) throws IOException;

    void disconnect() throws IOException;

}
