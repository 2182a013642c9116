/*
 * Runs a LicenseChecker before the game starts. The first startApp only marks the MIDlet started
 * and active and starts the checker asynchronously; later calls run the game's own startApp only
 * while active is false. reinitApp clears active, then runs initCommands and startApp, and turns
 * any failure into an Error.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends JumpingBall
{
	private boolean started;
	private static boolean active;

	public static void verifyLicense(MIDlet midlet)
	{
		// A MIDlet that is not a WRAPPER is destroyed without a check.
		if (midlet instanceof WRAPPER) {
			active = true;
			LicenseChecker licenseChecker = new LicenseChecker(midlet);
			licenseChecker.setKey("YOUR_APP_ID");
			licenseChecker.bind((WRAPPER)midlet);
			licenseChecker.run();
		}else{
			midlet.notifyDestroyed();
		}
	}
	
	public final void exitApp()
	{
		active = false;
		notifyDestroyed();
	}
	
	public void startApp()
	{
		if (started) {
			if (!active) {
				try {
					
					super.startApp();
					
				}
				catch (Exception exception) {
				}
			}
		} else {
			active = true;
			started = true;
			LicenseChecker licenseChecker = new LicenseChecker(this);
			licenseChecker.setKey("YOUR_APP_ID");
			licenseChecker.bind(this);
			licenseChecker.runAsync();
		}
	}
	
	public final void reinitApp()
	{
		active = false;
		
		try {
			initCommands();
		}
		catch (Exception exception) {
			throw new Error(exception.toString());
		}
		
		try {
			startApp();
		}
		catch (Exception exception) {
			throw new Error(exception.getMessage());
		}
	}
}
