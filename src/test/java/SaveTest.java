/*
 * Checks JumpingBall's saved game on the emulated phone: Pause and the phone's close write the
 * game's state to records, and a later Resume, offered first in the main menu, restores it. All
 * tests share one game and run in name order. d relies on a and c, whose best score is 100.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Pause and Resume, the snapshot the phone's close saves, and the high score, from JumpingBall. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    private static JumpingBall game;

    @BeforeClass
    public static void startGame() {
        game = (JumpingBall) Phone.start("JumpingBall");
        Phone.menu();
    }

    /**
     * clone copies one row, so each row is cloned on its own; keeping the outer array would let
     * later play change the snapshot.
     */
    private static byte[][] copy(byte[][] board) {
        byte[][] copy = new byte[board.length][];
        for (int i = 0; i < board.length; i++)
            copy[i] = board[i].clone();
        return copy;
    }

    private static PlayField resume() {
        // Resume is the first menu item only while a game is saved.
        assertEquals("Resume", Phone.items(Phone.menu())[0]);
        Phone.choose("Resume");
        return Phone.play();
    }

    @Test
    public void a_pauseInFlightThenResumeBringsBackTheGame() {
        PlayField field = Phone.newGame();
        Phone.board(field, Phone.OUT_OF_THE_WAY, new int[] {2, 3, 6});
        Phone.press(53);
        Phone.await("the +1 brick hit", () -> field.score == 100);
        Phone.command("Pause");
        // Record slot 4 holds the game state at the pause: 1 while playing and 2 on the
        // level-cleared screen.
        assertEquals(1, SaveData.readSlot4("JumpingBall"));
        byte[][] board = copy(field.board);

        PlayField resumed = resume();
        assertEquals(1, resumed.gameState);
        assertEquals(1, resumed.levelNumber);
        assertEquals(100, resumed.score);
        assertEquals(6, resumed.livesLeft);
        assertArrayEquals(board, resumed.board);
        // A pause in flight keeps the paddle at its starting frameY 78, and the ball keeps its
        // height of 96.
        assertEquals(78, resumed.frameY);
        assertTrue(resumed.inFlight);
        assertEquals(96, resumed.ballY[0]);
        // Only the speed is compared, because the ball may have bounced and reversed before the
        // pause.
        assertEquals(7, Math.abs(resumed.ballDX[0]));
    }

    @Test
    public void b_pauseWithTheBallRestingThenResumeBringsBackThePaddleAndBall() {
        PlayField field = Phone.newGame();
        Phone.hold(50, 200);
        Phone.command("Pause");
        int paddle = field.frameY;
        short x = field.ballX[0];
        short y = field.ballY[0];

        PlayField resumed = resume();
        assertEquals(1, resumed.gameState);
        assertEquals(paddle, resumed.frameY);
        assertFalse(resumed.inFlight);
        assertEquals(x, resumed.ballX[0]);
        assertEquals(y, resumed.ballY[0]);
        // Nothing was hit, so the restored board must equal level 1's layout.
        assertArrayEquals(Phone.layout(resumed, 1), resumed.board);
        Phone.press(53);
        assertTrue(resumed.inFlight);
    }

    @Test
    public void c_pauseOnTheLevelClearedScreenResumesThere() {
        PlayField field = Phone.newGame();
        // OUT_OF_THE_WAY is left out, so the single +1 brick is the last one, and hitting it
        // clears the level.
        Phone.board(field, new int[] {2, 3, 6});
        Phone.press(53);
        Phone.await("the level cleared", () -> field.gameState == 2 && Phone.hasCommand("Next"));
        Phone.command("Pause");
        assertEquals(2, SaveData.readSlot4("JumpingBall"));

        PlayField resumed = resume();
        assertEquals(2, resumed.gameState);
        assertEquals(2, resumed.levelNumber);
        // The +1 brick raised the lives from 5 to 6, and that count survives the pause.
        assertEquals(6, resumed.livesLeft);
        Phone.command("Next");
        assertArrayEquals(Phone.layout(resumed, 2), resumed.board);
    }

    @Test
    public void d_highScoreShowsTheBestScoreSaved() {
        game.showMenu(1);
        Phone.choose("Info");
        Phone.choose("High Score");
        assertEquals("100 ", String.join("", Phone.lines(Phone.info("High Score"))));
    }

    @Test
    public void e_closingMidGameSavesTheSnapshotAndTheNextStartOffersResume() {
        PlayField field = Phone.newGame();
        Phone.hold(56, 200);
        int paddle = field.frameY;
        // Closing writes slots 4 to 7, whose values match the new game: state 1, level 1, score 0
        // and five lives.
        game.destroyApp(true);
        assertEquals(1, SaveData.readSlot4("JumpingBall"));
        assertEquals(1, SaveData.readSlot5("JumpingBall"));
        assertEquals(0, SaveData.readSlot6("JumpingBall"));
        assertEquals(5, SaveData.readSlot7("JumpingBall"));

        // the phone starts a closed game as a new MIDlet, which holds no play field yet
        Phone.set(game, "playField", null);
        game.startApp();
        PlayField resumed = resume();
        assertEquals(1, resumed.gameState);
        assertEquals(paddle, resumed.frameY);
        assertArrayEquals(Phone.layout(resumed, 1), resumed.board);
    }

    @Test
    public void f_thePhonePausingAndResumingTheMIDletKeepsTheGameInProgress() throws Exception {
        PlayField field = Phone.newGame();
        Phone.board(field, Phone.OUT_OF_THE_WAY, new int[] {2, 3, 6});
        Phone.press(53);
        Phone.await("the +1 brick hit", () -> field.score == 100);
        MIDletAccess phone = MIDletBridge.getMIDletAccess(Phone.midlet);
        // The emulator's own pause and restart must keep the same play field, keep it shown and
        // keep its score.
        phone.pauseApp();
        phone.startApp();
        assertSame(field, Phone.field(game, "playField"));
        assertSame(field, Phone.current());
        assertEquals(100, field.score);
    }
}
