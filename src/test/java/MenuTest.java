/*
 * Drives JumpingBall's menus and info screens as a player would, with the keys 2 (50) and 8 (56)
 * to move, 5 (53) to pick, and soft-key commands. All tests share one game and run in name order,
 * so each begins where the one before left off, normally on the main menu. The tests check that
 * the records are seeded, that the selection wraps, that Back climbs one level, that text is
 * wrapped and scrolled on the info screens, and that the sound setting is stored and honoured. The
 * z test must stay last because it ends the game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game itself, started from JumpingBall behind the licence check: its menus and screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static JumpingBall game;

    @BeforeClass
    public static void startGame() {
        game = (JumpingBall) Phone.start("JumpingBall");
    }

    @Test
    public void a_startSeedsTheRecordsAndLeavesTheSplashForTheMenuByItself() throws Exception {
        // The splash screen is never dismissed here: reaching the menu proves that it moves on
        // once the game is built.
        Phone.await("the main menu", () -> Phone.current() instanceof MenuList && "Menu".equals(((MenuList) Phone.current()).title));
        RecordStore store = RecordStore.openRecordStore("JumpingBall", false);
        assertEquals(22, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void b_mainMenuWrapsBothWaysAndListsNoResumeWithNothingSaved() {
        MenuList menu = Phone.menu();
        assertArrayEquals(new String[] {"New Game", "Levels", "Info", "Settings", "About us"}, Phone.items(menu));
        assertEquals(0, menu.selectedIndex);
        // Up from the first item wraps to the last (0 to 4), and down from there wraps back to 0.
        Phone.press(50);
        assertEquals(4, menu.selectedIndex);
        Phone.press(56);
        assertEquals(0, menu.selectedIndex);
        Phone.press(56);
        Phone.command("Select");
        assertEquals("Levels", Phone.menu().title);
        // The menu fetched before Select is queried again, so this relies on the submenu refilling
        // the same MenuList.
        assertArrayEquals(new String[] {"Level1", "Level2", "Level3", "Level4", "Level5"}, Phone.items(menu));
        Phone.command("Back");
        assertEquals("Menu", Phone.menu().title);
    }

    @Test
    public void c_backClimbsOneLevel() {
        // Each path goes two levels deep, so two Backs must return to the main menu.
        for (String[] path : new String[][] {{"Settings", "Sound"}, {"Info", "Help"}}) {
            Phone.choose(path[0]);
            Phone.choose(path[1]);
            assertEquals(path[1], Phone.menu().title);
            Phone.command("Back");
            assertEquals(path[0], Phone.menu().title);
            Phone.command("Back");
            assertEquals("Menu", Phone.menu().title);
        }
    }

    @Test
    public void d_helpPagesDisclaimerAndAboutAreWrappedScrolledAndOkReturns() {
        String[] pages = {"Theme", "To Play", "Keys", "Scoring"};
        Phone.choose("Info");
        Phone.choose("Help");
        for (String page : pages) {
            Phone.choose(page);
            InfoForm form = Phone.info(page);
            Font font = (Font) Phone.field(form, "font");
            String[] lines = Phone.lines(form);
            assertTrue(page, lines.length > 2);
            // Lines are trimmed before measuring because wrapped lines can keep a trailing space.
            for (String line : lines)
                assertTrue(line, font.stringWidth(line.trim()) <= form.getWidth());
            Phone.command("Ok");
        }
        assertEquals("Help", Phone.menu().title);
        Phone.command("Back");
        Phone.choose("Disclaimer");
        InfoForm form = Phone.info("Disclaimer");
        assertTrue(String.join("", Phone.lines(form)).startsWith("By running this application,"));
        Phone.press(56);
        Phone.press(56);
        // Two downs scroll by two lines and one up takes one back, so the offset counts lines.
        assertEquals(2, Phone.field(form, "scrollOffset"));
        Phone.press(50);
        assertEquals(1, Phone.field(form, "scrollOffset"));
        Phone.press(-6); // the soft key: MicroEmulator hands it to a full-screen canvas as a key
        assertEquals("Info", Phone.menu().title);
        Phone.command("Back");
        Phone.choose("About us");
        // The joined text ends in a space because each wrapped line keeps its trailing space.
        assertEquals("Copyright 2007. Sample Games Inc. ", String.join("", Phone.lines(Phone.info("About Us"))));
        Phone.command("Ok");
        assertEquals("Menu", Phone.menu().title);
    }

    @Test
    public void e_soundOffIsStoredInRecordOneAndSilencesPlayMusic() {
        Phone.choose("Settings");
        Phone.choose("Sound");
        // The Sound submenu preselects the current setting: On at 0, then Off at 1 once it is
        // stored.
        assertEquals(0, Phone.menu().selectedIndex);
        Phone.choose("Off");
        assertEquals("Settings", Phone.menu().title);
        // Record slot 1 holds 1 for sound off and 0 for on.
        assertEquals(1, SaveData.readSlot1("JumpingBall"));
        // Clearing player makes playMusic's effect visible: with sound off it stays null, and with
        // sound on a player is made.
        Phone.set(game, "player", null);
        game.playMusic(1);
        assertNull(Phone.field(game, "player"));

        Phone.choose("Sound");
        assertEquals(1, Phone.menu().selectedIndex);
        Phone.choose("On");
        assertEquals(0, SaveData.readSlot1("JumpingBall"));
        game.playMusic(1);
        assertNotNull(Phone.field(game, "player"));
        Phone.command("Back");
    }

    @Test
    public void z_exitFromTheMainMenuEndsTheGameAtOnce() {
        // e ends by going Back to the main menu, which this test needs before it exits.
        assertEquals("Menu", Phone.menu().title);
        Phone.command("Exit");
        assertTrue(Phone.ended());
    }
}
