/*
 * Plays JumpingBall through its play field. Tests replace the board with a few chosen bricks,
 * launch with 5, and poll the fields the game thread updates (score, board, lives, gameState,
 * specialMode) until the expected effect appears. All tests share one game and run in name order,
 * and most start a fresh New Game. The game states seen are 1 for playing, 2 for level cleared, 3
 * for game over and 4 for won. The z test ends the game, so it runs last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing, from JumpingBall behind the licence check: New Game, Levels, bricks, lives, the end screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static JumpingBall game;

    @BeforeClass
    public static void startGame() {
        game = (JumpingBall) Phone.start("JumpingBall");
        Phone.await("the main menu", () -> Phone.current() instanceof MenuList);
    }

    /** Launches, then raises the paddle out of the ball's way until the ball has gone past it. */
    static void loseTheBall(PlayField field) {
        // The launch sends the ball off at dx -7 along the paddle's height, so raising the paddle
        // to frameY 30 or less leaves the ball nothing to hit.
        Phone.press(53);
        Phone.press(50);
        Phone.await("the paddle at the top", () -> field.frameY <= 30);
        // The release stops the paddle, which would otherwise keep moving while the key is held.
        field.keyReleased(50);
    }

    @Test
    public void a_newGameStartsLevelOneWithFiveLivesAndEverySpriteLoaded() {
        PlayField field = Phone.newGame();
        assertEquals(1, field.levelNumber);
        assertEquals(5, field.livesLeft);
        assertEquals(0, field.score);
        assertEquals(1, field.gameState);
        // A new game copies level 1's layout into the board.
        assertArrayEquals(Phone.layout(field, 1), field.board);
        // The backgrounds load after the play field is shown, so the test waits before checking
        // every Image field.
        Phone.await("the backgrounds", () -> Phone.field(field, "back2Image") != null);
        // Each declared Image field of the play field, the menu and the info form must be loaded.
        Object[] screens = {field, game.menuList, Phone.field(game, "infoForm")};
        for (Object screen : screens)
            for (Field f : screen.getClass().getDeclaredFields())
                if (f.getType() == Image.class)
                    assertNotNull(f.getName(), Phone.field(screen, f.getName()));
        for (Image frame : (Image[]) Phone.field(game.menuList, "frames"))
            assertNotNull(frame);
        // After 200 ms the play field must still be shown: a new game leaves its screen only on
        // input or an event.
        Phone.pause(200);
        assertTrue(Phone.current() instanceof PlayField);
    }

    @Test
    public void b_twoAndEightMoveThePaddleAndFiveLaunches() {
        PlayField field = Phone.newGame();
        Phone.hold(50, 200);
        int raised = field.frameY;
        // The paddle starts at frameY 78, so holding 2 for 200 ms must raise it above that.
        assertTrue(raised < 78);
        Phone.hold(56, 400);
        assertTrue(field.frameY > raised);
        assertFalse(field.inFlight);
        Phone.press(53);
        assertTrue(field.inFlight);
        // The launch always starts the first ball leftwards at 7 pixels per step.
        assertEquals(-7, field.ballDX[0]);
    }

    @Test
    public void c_aHitScoresOneHundredAndARigidBrickTakesTwo() {
        PlayField field = Phone.newGame();
        // The rigid brick 4 drops to 2 on its first hit, and each hit scores 100, so the second
        // hit ends at 200.
        Phone.board(field, Phone.OUT_OF_THE_WAY, new int[] {2, 3, 4});
        Phone.press(53);
        Phone.await("the first hit", () -> field.score == 100);
        assertEquals(2, field.board[2][3]);
        Phone.await("the second hit", () -> field.score == 200);
        assertNotEquals(2, field.board[2][3]);
    }

    @Test
    public void d_aBombClearsItsFourNeighbours() {
        PlayField field = Phone.newGame();
        // The bomb 5 at (2,3) has plain bricks at its three filled neighbours (1,3), (2,2) and
        // (2,4), and a diagonal brick at (1,2) that must survive.
        Phone.board(field, Phone.OUT_OF_THE_WAY, new int[] {2, 3, 5}, new int[] {1, 3, 1}, new int[] {2, 2, 1},
                new int[] {2, 4, 1}, new int[] {1, 2, 1});
        Phone.press(53);
        // The score is still 100 when the bomb's cell empties, so clearing the neighbours adds
        // nothing to it.
        Phone.await("the blast", () -> field.score == 100 && field.board[2][3] == 0);
        assertEquals(0, field.board[1][3]);
        assertEquals(0, field.board[2][2]);
        assertEquals(0, field.board[2][4]);
        assertEquals(1, field.board[1][2]);
    }

    @Test
    public void e_eachPowerUpTakesEffect() {
        // +1 life, x2, big ball, magnet, 3 balls, expand, contract, and ? which turns into another
        int[][] effects = {{6, 0}, {11, 0}, {8, 4}, {9, 5}, {7, 3}, {12, 8}, {13, 9}, {10, 0}};
        for (int[] effect : effects) {
            // Each power-up gets its own new game, so modes and lives do not carry over.
            PlayField field = Phone.newGame();
            Phone.board(field, Phone.OUT_OF_THE_WAY, new int[] {2, 3, effect[0]});
            Phone.press(53);
            Phone.await("the hit on " + effect[0], () -> field.score > 0);
            assertEquals("power-up " + effect[0], effect[1], field.specialMode);
            if (effect[0] == 6)
                assertEquals(6, field.livesLeft);
            if (effect[0] == 11)
                assertEquals(200, field.score);
            if (effect[0] == 9)
                Phone.await("the magnet to catch the ball", () -> !field.inFlight);
            if (effect[0] == 10)
                assertTrue("? became " + field.board[2][3], field.board[2][3] >= 6 && field.board[2][3] != 7);
        }
    }

    @Test
    public void f_losingEveryBallCostsALife() {
        PlayField field = Phone.newGame();
        Phone.board(field, Phone.OUT_OF_THE_WAY);
        loseTheBall(field);
        Phone.await("a life lost", () -> field.livesLeft == 4);
        Phone.await("the ball back on the paddle", () -> !field.inFlight);
        // Losing a ball with lives left keeps the game in the playing state.
        assertEquals(1, field.gameState);
    }

    @Test
    public void g_gameOverMenuOpensTheMainMenuWithNothingToResume() {
        PlayField field = Phone.newGame();
        Phone.board(field, Phone.OUT_OF_THE_WAY);
        // With one life left, the lost ball ends the game.
        field.livesLeft = 1;
        loseTheBall(field);
        Phone.await("game over", () -> field.gameState == 3 && Phone.hasCommand("Exit"));
        Phone.command("Menu");
        MenuList menu = Phone.menu();
        assertEquals("Menu", menu.title);
        // After a game over the menu starts with New Game, with no Resume entry.
        assertEquals("New Game", Phone.items(menu)[0]);
    }

    @Test
    public void h_eachLevelStartsAfresh() {
        for (int level = 1; level <= 5; level++) {
            PlayField field = Phone.newGame();
            // The doubler hit gives a nonzero score, so the reset to 0 below proves that a level
            // chosen from the menu starts afresh.
            Phone.board(field, Phone.OUT_OF_THE_WAY, new int[] {2, 3, 11});
            Phone.press(53);
            Phone.await("a score", () -> field.score > 0);
            game.showMenu(1);
            Phone.choose("Levels");
            Phone.choose("Level" + level);
            assertEquals(level, Phone.play().levelNumber);
            // field is the object from before the menu, so these checks rely on the game reusing
            // the same PlayField.
            assertArrayEquals(Phone.layout(field, level), field.board);
            assertEquals(0, field.score);
            assertEquals(5, field.livesLeft);
            assertFalse(field.inFlight);
        }
    }

    @Test
    public void i_clearingALevelOffersNextAndClearingLevelFiveWins() {
        PlayField field = Phone.newGame();
        // the last brick widens the paddle to 60; Next brings back the 48-pixel paddle, ball centred
        Phone.board(field, new int[] {2, 3, 12});
        Phone.press(53);
        Phone.await("the level cleared", () -> field.gameState == 2 && Phone.hasCommand("Next"));
        // The level number already reads 2 on the cleared screen, before Next is pressed.
        assertEquals(2, field.levelNumber);
        Phone.command("Next");
        assertEquals(1, field.gameState);
        assertArrayEquals(Phone.layout(field, 2), field.board);
        assertEquals(48, Phone.field(field, "paddleWidth"));
        // A ball centred on a 48-pixel paddle at frameY 78 sits at y 96.
        assertEquals(96, field.ballY[0]);

        game.showMenu(1);
        Phone.choose("Levels");
        Phone.choose("Level5");
        // A single +1 brick on level 5 makes its hit both the last brick and the last level.
        Phone.board(Phone.play(), new int[] {2, 3, 6});
        Phone.press(53);
        // The win screen has no soft-key commands at all.
        Phone.await("the win screen without commands", () -> field.gameState == 4 && Phone.commands(field).isEmpty());
    }

    @Test
    public void z_gameOverExitSavesTheHighScoreAndEndsTheGame() {
        PlayField field = Phone.newGame();
        Phone.board(field, Phone.OUT_OF_THE_WAY);
        field.livesLeft = 1;
        // The score is set just before the ball is lost, so the saved high score can only come
        // from this game.
        field.score = 98700;
        loseTheBall(field);
        Phone.await("game over", () -> field.gameState == 3);
        // settle waits until the end screen's paints have written the records and closed the
        // store, or Exit could end the game before the save.
        Phone.settle(field);
        Phone.command("Exit");
        // Record slot 3 holds the high score.
        assertEquals(98700, SaveData.readSlot3("JumpingBall"));
        assertTrue(Phone.ended());
    }
}
