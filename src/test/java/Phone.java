import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.DisplayableUI;

/**
 * The phone for the tests: MicroEmulator's Headless runs one MIDlet in this JVM, started as the
 * README starts it, and the tests work its screens with keys and soft-key commands.
 */
final class Phone {
    static MIDlet midlet;

    static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "JumpingBall.jad", midletClass});
        await(midletClass, () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midletClass));
        midlet = MIDletBridge.getCurrentMIDlet();
        // Display.getDisplay makes the Display when the MIDlet has none yet: let the MIDlet make it
        await("the MIDlet's display", () -> MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null);
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + " on " + current());
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a key on the current canvas. */
    static void press(int key) {
        call(current(), "keyPressed", key);
    }

    static void hold(int key, long millis) {
        Displayable screen = current();
        call(screen, "keyPressed", key);
        pause(millis);
        call(screen, "keyReleased", key);
    }

    private static void call(Object target, String name, int key) {
        try {
            Method method = target.getClass().getMethod(name, int.class);
            method.invoke(target, key);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name + " on " + target, e);
        }
    }

    /**
     * The commands a screen holds for its soft keys. getCommands copies the screen's command vector
     * unlocked while PlayField's game thread removes and re-adds its commands: hold the vector's
     * lock, which addCommand and removeCommand take too, so the copy is whole.
     */
    @SuppressWarnings("unchecked")
    static Vector<Command> commands(Displayable screen) {
        Vector<?> held = ((DisplayableUI) field(Displayable.class, screen, "ui")).getCommandsUI();
        synchronized (held) {
            return (Vector<Command>) invoke(screen, "getCommands");
        }
    }

    private static Command find(Displayable screen, String label) {
        for (Command c : commands(screen))
            if (c.getLabel().equals(label))
                return c;
        return null;
    }

    static boolean hasCommand(String label) {
        return find(current(), label) != null;
    }

    /**
     * Presses the soft key of the command with this label on the current screen: the Command from
     * the copy that showed it, as PlayField's game thread may have removed it again since.
     */
    static void command(String label) {
        Displayable[] screen = new Displayable[1];
        Command[] command = new Command[1];
        await(label, () -> (command[0] = find(screen[0] = current(), label)) != null);
        ((CommandListener) invoke(screen[0], "getCommandListener")).commandAction(command[0], screen[0]);
    }

    /**
     * Lets an end screen settle: waits until PlayField's game thread waits in run() itself, as it
     * does once the end screen's paint has set stopped, then until the paints that its last command
     * rebuild asked for are done. Those paints write record 4 and close the store.
     */
    static void settle(PlayField field) {
        Thread thread = (Thread) field(field, "gameThread");
        await("the game thread to stop", () -> {
            StackTraceElement[] stack = thread.getStackTrace();
            int frame = 0;
            while (frame < stack.length && stack[frame].getClassName().equals("java.lang.Object"))
                frame++;
            return thread.getState() == Thread.State.WAITING && frame > 0 && frame < stack.length
                    && stack[frame].getClassName().equals("PlayField") && stack[frame].getMethodName().equals("run");
        });
        field.serviceRepaints();
    }

    private static Object invoke(Displayable screen, String name) {
        try {
            Method method = Displayable.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object target, String name) {
        return field(target.getClass(), target, name);
    }

    /** A field that the class owner declares, for one that the target inherits. */
    static Object field(Class<?> owner, Object target, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the main menu's (or a submenu's) items, in order. */
    static String[] items(MenuList menu) {
        ListItem[] items = (ListItem[]) field(menu, "items");
        String[] texts = new String[menu.itemCount];
        for (int i = 0; i < texts.length; i++)
            texts[i] = items[i].text;
        return texts;
    }

    static MenuList menu() {
        await("a menu", () -> current() instanceof MenuList);
        return (MenuList) current();
    }

    /** Moves the selection down with 8 to the item and picks it with 5, as a player would. */
    static void choose(String item) {
        MenuList menu = menu();
        for (int i = 0; i < menu.itemCount && !items(menu)[menu.selectedIndex].equals(item); i++)
            press(56);
        assertTrue(item + " in " + String.join(",", items(menu)), items(menu)[menu.selectedIndex].equals(item));
        press(53);
    }

    static InfoForm info(String title) {
        await(title, () -> current() instanceof InfoForm && title.equals(((InfoForm) current()).title));
        return (InfoForm) current();
    }

    /** The lines InfoForm wrapped its text into. */
    static String[] lines(InfoForm form) {
        String[] all = (String[]) field(form, "lines");
        String[] lines = new String[(Integer) field(form, "lineCount")];
        System.arraycopy(all, 0, lines, 0, lines.length);
        return lines;
    }

    static PlayField play() {
        await("the play field", () -> current() instanceof PlayField);
        return (PlayField) current();
    }

    /** Leaves whatever is shown for the main menu, as Pause and Menu do, and picks New Game. */
    static PlayField newGame() {
        ((JumpingBall) midlet).showMenu(1);
        choose("New Game");
        return play();
    }

    /** Empties the board, then places each {row, column, brick}. */
    static void board(PlayField field, int[]... bricks) {
        for (byte[] row : field.board)
            Arrays.fill(row, (byte) 0);
        for (int[] brick : bricks)
            field.board[brick[0]][brick[1]] = (byte) brick[2];
    }

    // The ball rests centred on the paddle, so 5 sends it straight along y 96-108, through column 3.
    static final int[] OUT_OF_THE_WAY = {0, 0, 1};

    static byte[][] layout(PlayField field, int level) {
        return (byte[][]) field(field, "levelLayout" + "ABCDE".charAt(level - 1));
    }
}
