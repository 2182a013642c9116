/*
 * Starts the licence server as its own Java process, waits until its port accepts connections,
 * then starts WRAPPER on the emulated phone. The two tests share that one run and run in name
 * order. The first reads the refusal that the running server causes. The second kills the server,
 * makes JumpingBall check again on its exit path, and expects a connection failure whose Exit ends
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** WRAPPER, the JAD's MIDlet-1, against the licence server's stand-in from stubs/. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseTest {
    private static Process server;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The java launcher runs a single .java source file directly, and inheritIO sends the
        // server's output to the test's console.
        server = new ProcessBuilder(java, "stubs/LicenseServer.java", "JumpingBall.jad").inheritIO().start();
        // The process starts before the server listens, so polling the port is the only sign that
        // it is ready.
        Phone.await("the licence server", LicenseTest::serverUp);
        Phone.start("WRAPPER");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static boolean serverUp() {
        try (Socket socket = new Socket("localhost", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Yields null unless the form holds exactly one StringItem, so a stray extra item fails the
     * text assertions.
     */
    private static String shown() {
        Form form = (Form) Phone.current();
        return form.size() == 1 && form.get(0) instanceof StringItem ? ((StringItem) form.get(0)).getText() : null;
    }

    @Test
    public void a_licensedStartShowsTheRefusalWithExitAndNoGame() {
        Phone.await("the refusal", () -> Phone.current() instanceof LicenseChecker && Phone.hasCommand("Exit"));
        assertEquals("Licence refused for key YOUR_APP_ID", shown());
        // Exit alone: a refusal must not add Play.
        assertEquals(1, Phone.commands(Phone.current()).size());
        // This static field staying null is how the test sees that no game came up.
        assertEquals(null, JumpingBall.display);
    }

    @Test
    public void b_exitPathChecksAgainAndShowsAFailureWhenTheServerIsDown() throws Exception {
        // waitFor makes sure the port is closed before the second check connects.
        server.destroy();
        server.waitFor();
        // The refusal screen is kept so the await can tell when a new failure screen replaces it.
        Object refusal = Phone.current();
        ((JumpingBall) Phone.midlet).checkLicense();
        Phone.await("the failure", () -> Phone.current() != refusal && Phone.hasCommand("Exit"));
        // Passing the text as the message shows the actual failure when the assertion fails.
        assertTrue(shown(), shown().contains("Connection refused"));
        assertFalse(Phone.ended());
        Phone.command("Exit");
        assertTrue(Phone.ended());
    }
}
