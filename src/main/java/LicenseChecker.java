import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/**
 * The licence check that WRAPPER runs before the game and on exit. It posts the key to the licence
 * server named by the JAD attribute License-Server-URL. A 200 answer adds the command that success
 * leads to; any other answer, or a failure, shows the reason with Exit.
 */
final class LicenseChecker extends Form implements CommandListener, Runnable
{
    private final MIDlet midlet;
    private WRAPPER wrapper;
    private String key;
    private final Gauge progress = new Gauge("Checking licence", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
    private final ActionCommand exitCommand = new ActionCommand(null, "Exit", Command.EXIT, 1);
    private final ActionCommand playCommand = new ActionCommand(null, "Play", Command.OK, 1);
    // What a 200 answer adds: Exit on the exit path, Play once runAsync has chosen it
    private Command command = exitCommand;

    public LicenseChecker(MIDlet midlet)
    {
        super("Licence");
        this.midlet = midlet;
        setCommandListener(this);
    }

    public final void setKey(String key)
    {
        this.key = key;
    }

    public final void bind(WRAPPER wrapper)
    {
        this.wrapper = wrapper;
    }

    /**
     * Shows the checker and asks the licence server on the caller's thread.
     */
    public final void run()
    {
        Display.getDisplay(midlet).setCurrent(this);
        TaskCallback callback = new ChainedCallback(this, new CommandCallback(this, command));
        callback.onStart();
        ConnectionCloser closer = new ConnectionCloser();
        try
        {
            closer.connection = (HttpConnection) Connector.open(midlet.getAppProperty("License-Server-URL"));
            closer.connection.setRequestMethod(HttpConnection.POST);
            closer.output = closer.connection.openOutputStream();
            closer.output.write(key.getBytes());
            if (closer.connection.getResponseCode() == HttpConnection.HTTP_OK)
                callback.onFinish();
            else
                callback.onError(new IOException(closer.connection.getResponseMessage()));
        }
        catch (Exception e)
        {
            callback.onError(e);
        }
        closer.start();
    }

    /**
     * The same check on a thread of its own; success leads into the game.
     */
    public final void runAsync()
    {
        command = playCommand;
        new Thread(this).start();
    }

    public final void showProgress()
    {
        deleteAll();
        append(progress);
    }

    public final void hideProgress()
    {
        deleteAll();
    }

    public final void showError(Exception ex)
    {
        append(ex.getMessage() != null ? ex.getMessage() : ex.toString());
        addCommand(exitCommand);
    }

    public final void reportError(Exception ex)
    {
        showError(ex);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand)
            wrapper.exitApp();
        else if (c == playCommand)
            wrapper.reinitApp();
    }

    static void closeConnection(HttpConnection connection)
    {
        try
        {
            if (connection != null)
                connection.close();
        }
        catch (IOException e) {}
    }

    static void closeOutput(OutputStream output)
    {
        try
        {
            if (output != null)
                output.close();
        }
        catch (IOException e) {}
    }

    static void closeInput(InputStream input)
    {
        try
        {
            if (input != null)
                input.close();
        }
        catch (IOException e) {}
    }
}
