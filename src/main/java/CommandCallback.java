/*
 * TaskCallback that adds the held command to the owning LicenseChecker when the task finishes and
 * passes any error to that checker's reportError; the start notice does nothing.
 */
import javax.microedition.lcdui.Command;

// Adds a command to the owner once the task finishes
final class CommandCallback implements TaskCallback
{
    public CommandCallback(LicenseChecker licensechecker, Command command1)
    {
        super();
        owner = licensechecker;
        command = command1;
    }

    public final void onFinish()
    {
        owner.addCommand(command);
    }

    public final void onStart()
    {
    }

    public final void onError(Exception exception)
    {
        owner.reportError(exception);
    }

    private final LicenseChecker owner;
    private final Command command;
}
