/*
 * Thread that hands its connection, output and input to LicenseChecker's close helpers in that
 * order; the package-private fields are read only in run, so they must be set before start.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class ConnectionCloser
    extends Thread
{

    public final void run()
    {
        LicenseChecker.closeConnection(connection);
        LicenseChecker.closeOutput(output);
        LicenseChecker.closeInput(input);
        return;
    }

    private ConnectionCloser(byte byte0)
    {
        super();
    }

    ConnectionCloser()
    {
        this((byte) 0);
    }

    HttpConnection connection;
    OutputStream output;
    InputStream input;
}
