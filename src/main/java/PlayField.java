/*
 * Runs a brick-breaking game on a MIDP Canvas. A paddle near the right edge moves up and down, and
 * balls travel left into a 6x6 grid of bricks and power-ups. A dedicated thread in run() moves the
 * paddle, balls, collisions and power-ups about every 40 ms, then repaints synchronously. paint()
 * draws the frame but also writes shared state (ballCount, ballSize, paddleWidth, scroll offsets,
 * the paddle explosion animation, bomb blasts and the stopped flag), so it is part of the game
 * logic. Key callbacks set flags that the loop reads, and commandAction pauses, advances or exits.
 * Progress goes through SaveData: pausing writes a snapshot marked in slot 4, and loadState either
 * restores from it or starts a fresh level.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Fields are read and written both by the game thread in run() and by the UI callbacks (paint,
 * keys, commands). This object's monitor is used only for the wait/notify that halts and resumes
 * the loop.
 */
final class PlayField extends Canvas implements Runnable, CommandListener {
    /**
     * Sprites are loaded in the constructor inside one try block. If any load throws, that image
     * and every one loaded after it stay null, and most draw calls check for null first.
     */
    private Image brickImage1;
    private Image brickImage2;
    private Image brickImage3;
    private Image brickImage4;
    private Image ballImage;
    /**
     * Drawn instead of ballImage on alternate frames while a ball is in flight; flashToggle picks
     * which one.
     */
    private Image ballFlashImage;
    private Image bombImage;
    private Image upLineImage;
    private Image blastImage;
    private Image contrastImage;
    private Image expandImage;
    /**
     * back1Image and back2Image are not loaded in the constructor but lazily in showNotify.
     */
    private Image back2Image;
    private Image plus2Image;
    private Image questionImage;
    private Image x2Image;
    private Image bigBallImage;
    private Image threeBallImage;
    private Image magnetImage;
    /**
     * The two big-ball sprites alternate each frame while specialMode is 4.
     */
    private Image bigBal1Image;
    private Image bigBal2Image;
    private Image back1Image;
    /**
     * Strip of digit glyphs that paint reads in 8-pixel-wide, 13-pixel-tall columns, indexed by
     * digit value.
     */
    private Image numbersImage;
    /**
     * The two phases of the paddle explosion shown after the last ball is lost, each held for
     * three frames.
     */
    private Image end1Image;
    private Image end2Image;
    /**
     * Top, Mid and Bot build the paddle from slices placed 12 pixels apart. The -0 variants
     * replace them for one frame after the ball strikes the paddle face or is launched.
     */
    private Image topImage;
    private Image topZeroImage;
    private Image midZeroImage;
    private Image midImage;
    private Image botImage;
    private Image botZeroImage;
    private Font scoreFont;
    boolean inFlight;// flag indicating whether ball is in flight
    private boolean paddleUp; // flag indicating whether paddle should move up or down
    private boolean paddleDown;
    /**
     * Flips on every drawn ball while in flight, so the sprite alternates frame to frame.
     */
    private boolean flashToggle; 
    /**
     * Set on a paddle strike or a launch; paint draws the hit variant of the paddle once and then
     * clears it.
     */
    private boolean bottomHit;
    /**
     * Selects end1Image while true; paint clears it after three frames and switches to end2Image.
     */
    private boolean endAnimPhase;// first phase of the paddle explosion animation
    /**
     * Pixel origin of the grid on x: with cellWidth 20, grid index i covers x from 20*i + 1 to
     * 20*i + 21.
     */
    private int gridOffsetX;
    private int cellHeight; // height of each grid cell
    private int cellWidth; // width of each grid cell
    /**
     * Balls count as reaching the paddle face once ballX exceeds frameX - ballSize, which is 154
     * for a 12-pixel ball.
     */
    private int frameX; // x-coordinate of paddle
    int frameY; // y-coordinate of paddle
    /**
     * Distance from ball 0's center to the paddle top, recomputed after each upward step to decide
     * whether a resting ball is carried along.
     */
    private int paddleDelta;
    private int drawX; // x-coordinate for drawing a brick
    private int drawY; // y-coordinate for drawing a brick
    private int gridOffsetY; // y offset for grid
    private int ballSize; // size of ball
    /**
     * 1 playing, 2 level cleared, 3 game over, 4 all five levels finished. run() rebuilds the
     * attached commands from this on every pass.
     */
    int gameState; // game state flag
    int levelNumber; // current level number
    private int scrollX1; // x-coordinate for background scroll 1
    private int scrollX2; // x-coordinate for background scroll 2
    int score; 
    /**
     * Values used: 0 none, 1 bomb blast waiting to be drawn, 3 multiball, 4 big ball, 5 magnet, 8
     * wide paddle, 9 narrow paddle.
     */
    int specialMode; // special mode flag for special bricks
    /**
     * Vertical extent of the paddle in pixels: 48 normally, set by paint to 60 in mode 8 and to 36
     * in mode 9. Ball steering and the lost-ball test read it.
     */
    private int paddleWidth;
    /**
     * paint overwrites this every frame: 3 in multiball mode, otherwise 1.
     */
    private int ballCount; // number of active ball
    /**
     * Frames counted after every ball has gone past the paddle. At 20 the ball is put back on the
     * paddle; it is stored with the pause snapshot.
     */
    int pauseTimer; // timer for ball return
    private Command exitCommand;
    private Command menuCommand;
    private Command pauseCommand;
    private Command nextCommand;
    /**
     * Set when two balls touch in multiball mode. The next frame reverses their motion toward the
     * hook point and clears the flag.
     */
    private boolean[] ballHooked;
    boolean stopped; // stop game loop if true
    /**
     * While true, paint fills the screen white and draws nothing else; set on pause and cleared by
     * showNotify.
     */
    private boolean blankScreen;
    private boolean inputLocked; // lock user input while paused
    /**
     * All ball arrays hold three slots. Slot 0 is the main ball, and multiball copies it into
     * slots 1 and 2.
     */
    short[] ballX; // ball x positions
    short[] ballY; // ball y positions
    short[] hookX; // hook x positions
    short[] hookY; // hook y positions
    byte[] ballDX; // ball dx 
    byte[] ballDY; // ball dy 
    byte[] ballLost; // ball passed the paddle 
    /**
     * How many lost balls have travelled fully past the paddle. When it equals ballCount, a life
     * is lost.
     */
    private byte ballsReturned;
    /**
     * 6x6 brick templates for levels 1 to 5, copied into board by loadLevel.
     */
    private byte[][] levelLayoutA;
    private byte[][] levelLayoutB;
    private byte[][] levelLayoutC;
    private byte[][] levelLayoutD;
    private byte[][] levelLayoutE;
    /**
     * Cell values: 0 empty, 1 to 4 plain bricks (4 drops to 2 when hit), 5 bomb, 6 to 13
     * power-ups, 14 bomb blast waiting to be drawn. The first index is the horizontal position on
     * screen.
     */
    byte[][] board; // game board for bricks
    private byte paddleSpeed; // paddle movement step
    /**
     * Set to 1 when the last ball is lost. paint resets it to 0 after the animation and puts the
     * paddle back at 166,78.
     */
    private byte paddleExplosion; // paddle explosion animation flag after a lost life
    private byte boardSize; // board size
    byte livesLeft; // lives left
    private byte animCounter; // animation counter
    private boolean gameOver; // blocks input at game over or level end
    private Thread gameThread; // game loop thread
    private JumpingBall midlet; // midlet reference
    private Image nextLevelImage;
    private Image gameOverImage;
    private Image congratsImage;

    /**
     * Sets the default geometry: paddle at 166,78 and 48 pixels tall, a 12-pixel ball, 20-pixel
     * cells with the grid at 1,34. It then allocates the three-ball arrays and level templates,
     * creates the commands and loads sprites. midlet.ready is set last, after every load has been
     * attempted, even when one threw.
     */
    public PlayField(JumpingBall midlet) {
        inFlight = false;
        endAnimPhase = true;
        gridOffsetX = 1;
        cellHeight = 20;
        cellWidth = 20;
        frameX = 166;
        frameY = 78;
        gridOffsetY = 34;
        ballSize = 12;
        score = 0;
        paddleWidth = 48;
        ballCount = 1;
        pauseTimer = 0;
        ballHooked = new boolean[3];
        blankScreen = false;
        inputLocked = false;
        ballX = new short[3];
        ballY = new short[3];
        hookX = new short[3];
        hookY = new short[3];
        ballDX = new byte[3];
        ballDY = new byte[3];
        ballLost = new byte[3];
        levelLayoutA = new byte[][] { { 2, 2, 2, 2, 2, 2 }, { 2, 1, 2, 1, 2, 2 }, { 2, 2, 2, 2, 1, 2 },
                { 2, 2, 2, 2, 1, 2 }, { 2, 1, 2, 1, 2, 2 }, { 2, 2, 2, 2, 2, 2 } };
        levelLayoutB = new byte[][] { { 5, 1, 1, 1, 1, 5 }, { 1, 5, 1, 1, 5, 1 }, { 1, 1, 5, 5, 1, 1 },
                { 1, 1, 5, 5, 1, 1 }, { 1, 5, 1, 1, 5, 1 }, { 5, 1, 1, 1, 1, 5 } };
        levelLayoutC = new byte[][] { { 4, 2, 2, 2, 2, 4 }, { 0, 4, 2, 2, 4, 0 }, { 1, 0, 4, 4, 0, 1 },
                { 1, 0, 4, 4, 0, 1 }, { 0, 4, 2, 2, 4, 0 }, { 4, 2, 2, 2, 2, 4 } };
        levelLayoutD = new byte[][] { { 4, 4, 4, 4, 4, 4 }, { 4, 1, 1, 1, 5, 4 }, { 4, 1, 1, 5, 2, 4 },
                { 4, 1, 5, 2, 2, 4 }, { 4, 5, 2, 2, 2, 4 }, { 4, 4, 4, 4, 4, 4 } };
        levelLayoutE = new byte[][] { { 1, 1, 0, 0, 1, 1 }, { 5, 5, 5, 5, 5, 5 }, { 1, 1, 0, 0, 1, 1 },
                { 4, 4, 0, 0, 4, 4 }, { 4, 4, 3, 3, 4, 4 }, { 4, 4, 0, 0, 4, 4 } };
        board = new byte[6][6];
        paddleSpeed = 5;
        paddleExplosion = 0;
        boardSize = 6;
        livesLeft = 5;
        gameOver = false;
        this.midlet = midlet;
        levelNumber = JumpingBall.level;
        scoreFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // All four commands are attached or removed according to gameState in run().
        menuCommand = new Command("Menu", Command.SCREEN, 2);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        pauseCommand = new Command("Pause", Command.OK, 1);
        nextCommand = new Command("Next", Command.BACK, 1);
        // One exception here skips all remaining loads and is swallowed, leaving those fields
        // null.
        try {
            bombImage = Image.createImage("/bomb.png");
            Image.createImage("/line-2.png");
            Image.createImage("/line.png");
            Image.createImage("/animline.png");
            Image.createImage("/line-3.png");
            // Character-related images
            ballImage = Image.createImage("/ball.png");
            ballFlashImage = Image.createImage("/ball-2.png");
            bigBal1Image = Image.createImage("/bigbal1.png");
            bigBal2Image = Image.createImage("/bigbal2.png");
            upLineImage = Image.createImage("/up-line.png");
            Image.createImage("/1-direct.png");
            Image.createImage("/2-direct.png");
            Image.createImage("/1-OPP.png");
            Image.createImage("/2-OPP.png");
            Image.createImage("/bla-1.png");
            blastImage = Image.createImage("/bla-2.png");
            // Special power-up images
            plus2Image = Image.createImage("/+2.png");
            questionImage = Image.createImage("/q.png");
            x2Image = Image.createImage("/x2.png");
            bigBallImage = Image.createImage("/big-ball.png");
            threeBallImage = Image.createImage("/3-ball.png");
            magnetImage = Image.createImage("/magnet.png");
            contrastImage = Image.createImage("/contrast.png");
            expandImage = Image.createImage("/expand.png");
            nextLevelImage = Image.createImage("/next-level.png");
            gameOverImage = Image.createImage("/game-over.png");
            congratsImage = Image.createImage("/congrates.png");
            numbersImage = Image.createImage("/numbers.png");
            end1Image = Image.createImage("/end-1.png");
            end2Image = Image.createImage("/end-2.png");
            topImage = Image.createImage("/Top.png");
            topZeroImage = Image.createImage("/Top-0.png");
            botImage = Image.createImage("/Bot.png");
            botZeroImage = Image.createImage("/Bot-0.png");
            midImage = Image.createImage("/Mid.png");
            midZeroImage = Image.createImage("/Mid-0.png");
            // Brick images
            brickImage1 = Image.createImage("/1.png");
            brickImage2 = Image.createImage("/2.png");
            brickImage3 = Image.createImage("/3.png");
            brickImage4 = Image.createImage("/4.png");
        }
        catch (Exception e) {
        }
        this.midlet.ready = true;
    }

    /**
     * Chooses the starting point from the marker in save slot 4. A value of 1 restores the full
     * in-play snapshot written when pausing during play. A value of 2 restores the level, score
     * and lives written when pausing on the level-cleared screen. Values 3 and 4 restore only
     * state and score, 0 starts JumpingBall.level from scratch, and any other value changes
     * nothing. Each branch resets the two background offsets to 0 and -175, which keeps them one
     * screen width apart.
     */
    public final void loadState() {
        if (SaveData.readSlot4("JumpingBall") == 1) {
            int row = 0;
            int col = 0;
            // Record 9 holds the board flattened row by row into 36 bytes, the same order
            // commandAction writes. col runs 0 to 5 before row advances, so index 7 lands in
            // board[1][1].
            byte[] levelBytes = SaveData.readBytes("JumpingBall", 9);
            pauseTimer = SaveData.readSlot21("JumpingBall");
            for (int index = 0; index < 36; index++) {
                board[row][col] = levelBytes[index];
                col++;
                if (col == 6) {
                    col = 0;
                    row++;
                }
            }
            // Ball positions, hook points, velocities and lost flags come from records 10 to 16,
            // the same records commandAction writes on pause.
            ballX = SaveData.readShorts("JumpingBall", 3, 10);
            ballY = SaveData.readShorts("JumpingBall", 3, 11);
            hookX = SaveData.readShorts("JumpingBall", 3, 12);
            hookY = SaveData.readShorts("JumpingBall", 3, 13);
            ballDX = SaveData.readBytes("JumpingBall", 14);
            ballDY = SaveData.readBytes("JumpingBall", 15);
            ballLost = SaveData.readBytes("JumpingBall", 16);
            levelNumber = SaveData.readSlot5("JumpingBall");
            score = SaveData.readSlot6("JumpingBall");
            livesLeft = (byte) SaveData.readSlot7("JumpingBall");
            gameState = SaveData.readSlot18("JumpingBall");
            specialMode = SaveData.readSlot8("JumpingBall");
            // The paddle explosion is never resumed; a restored game starts with the paddle drawn
            // normally.
            paddleExplosion = 0;
            frameY = SaveData.readSlot20("JumpingBall");
            if (SaveData.readSlot19("JumpingBall") == 1) {
                inFlight = true;
            } else {
                inFlight = false;
            }
            scrollX1 = 0;
            scrollX2 = -175;
            // A snapshot taken during the return pause puts the paddle back at its home position,
            // where the loop will place the ball once the pause ends.
            if (pauseTimer > 0) {
                frameX = 166;
                frameY = 78;
            }
            return;
        }
        if (SaveData.readSlot4("JumpingBall") == 2) {
            scrollX1 = 0;
            scrollX2 = -175;
            gameState = SaveData.readSlot18("JumpingBall");
            levelNumber = SaveData.readSlot5("JumpingBall");
            score = SaveData.readSlot6("JumpingBall");
            livesLeft = (byte) SaveData.readSlot7("JumpingBall");
            return;
        }
        if (SaveData.readSlot4("JumpingBall") == 3) {
            scrollX1 = 0;
            scrollX2 = -175;
            gameState = SaveData.readSlot18("JumpingBall");
            score = SaveData.readSlot6("JumpingBall");
            return;
        }
        if (SaveData.readSlot4("JumpingBall") == 4) {
            scrollX1 = 0;
            scrollX2 = -175;
            gameState = SaveData.readSlot18("JumpingBall");
            score = SaveData.readSlot6("JumpingBall");
            return;
        }
        // Fresh start: ball 0 rests on the paddle face at x = 166 - 12 = 154 and y = 78 + 24 - 6 =
        // 96. Its center 102 equals the paddle center, so the first launch goes straight left.
        if (SaveData.readSlot4("JumpingBall") == 0) {
            ballsReturned = 0;
            frameX = 166;
            frameY = 78;
            ballSize = 12;
            ballX[0] = (short) (frameX - ballSize);
            ballY[0] = (short) (frameY + paddleWidth / 2 - ballSize / 2);
            specialMode = 0;
            paddleUp = false;
            paddleDown = false;
            levelNumber = JumpingBall.level;
            gameState = 1;
            scrollX1 = 0;
            scrollX2 = -175;
            ballDX[0] = -7;
            ballLost[0] = 0;
            paddleExplosion = 0;
            inFlight = false;
            gameState = 1;
            levelNumber = JumpingBall.level;
            // loadLevel also attaches the pause command and registers the listener.
            loadLevel(levelNumber);
            pauseTimer = 0;
        }
    }

    /**
     * Copies the template for levels 1 to 5 into board. Any other level number leaves the board as
     * it was, including bricks from the previous level.
     */
    private void loadLevel(int level) {
        addCommand(pauseCommand);
        setCommandListener(this);
        switch (level) {
        case 1: {
            for (int row = 0; row < boardSize; row++)
                for (int col = 0; col < boardSize; col++)
                    board[row][col] = levelLayoutA[row][col];

            break;
        }
        case 2: {
            for (int row = 0; row < boardSize; row++)
                for (int col = 0; col < boardSize; col++)
                    board[row][col] = levelLayoutB[row][col];

            break;
        }
        case 3: {
            for (int row = 0; row < boardSize; row++)
                for (int col = 0; col < boardSize; col++)
                    board[row][col] = levelLayoutC[row][col];

            break;
        }
        case 4: {
            for (int row = 0; row < boardSize; row++)
                for (int col = 0; col < boardSize; col++)
                    board[row][col] = levelLayoutD[row][col];

            break;
        }
        case 5: {
            for (int row = 0; row < boardSize; row++)
                for (int col = 0; col < boardSize; col++)
                    board[row][col] = levelLayoutE[row][col];

            break;
        }
        }
    }

    /**
     * Wakes the game thread waiting in run(). Callers clear stopped first, otherwise the loop
     * would simply wait again.
     */
    private void wakeGame() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * Game loop. Each pass rebuilds commands for gameState and blocks while stopped. Otherwise it
     * moves the paddle, advances balls, collisions and power-ups when in flight, repaints
     * synchronously and waits 40 ms. It ends once gameThread no longer refers to the running
     * thread.
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        thread.setPriority(Thread.MAX_PRIORITY);
        while (thread == gameThread) {
            // Removing all four and re-adding by state leaves exactly that state's commands; state
            // 4 ends up with none.
            removeCommand(pauseCommand);
            removeCommand(nextCommand);
            removeCommand(menuCommand);
            removeCommand(exitCommand);
            if (gameState == 1) {
                addCommand(pauseCommand);
            } else if (gameState == 2) {
                addCommand(pauseCommand);
                addCommand(nextCommand);
            } else if (gameState == 3) {
                addCommand(menuCommand);
                addCommand(exitCommand);
            }
            setCommandListener(this);
            // While stopped the thread blocks on this object's monitor until notified. stopped is
            // read again under the monitor that wakeGame notifies on, so a wake-up between the two
            // reads is not lost. continue restarts the pass, so commands are rebuilt and stopped is
            // checked again.
            if (stopped)
                try {
                    synchronized (this) {
                        if (stopped)
                            wait();
                        continue;
                    }
                } catch (InterruptedException e) {
                    continue;
                }
            if (!stopped) {
                // UP PAD MOVEMENT
                if (paddleUp && frameY > 26) {
                    frameY -= paddleSpeed;
                    paddleDelta = ballCenterY(0) - frameY;
                    // A resting ball is pulled up with the paddle when its center is more than a
                    // paddle height from the paddle top. In magnet mode it is also pulled up while
                    // its top lies within the paddle span.
                    if (Math.abs(paddleDelta) > paddleWidth && !inFlight || specialMode == 5 && !inFlight
                            && ballY[0] >= frameY && ballY[0] < frameY + paddleWidth - ballSize) {
                        ballY[0] -= paddleSpeed;
                    }
                }
                // DOWN PAD MOVEMENT
                if (paddleDown && frameY < 175 - paddleWidth - paddleSpeed) {
                    // A resting ball at or below the paddle top is pushed down by the same step;
                    // the ball moves before frameY does.
                    if (frameY >= ballY[0] && !inFlight || specialMode == 5 && !inFlight && ballY[0] >= frameY
                            && ballY[0] < frameY + paddleWidth - ballSize) {
                        ballY[0] += paddleSpeed;
                    }
                    frameY += paddleSpeed;
                }
                // MAIN GAME LOGIC - BALL INFLIGHT
                if (inFlight) {
                    // Multiball: a ball hooked last frame reverses each velocity component that
                    // points toward its hook point, the other ball's center, so touching balls
                    // separate. The hook is then released.
                    if (specialMode == 3) {
                        for (int ball = 0; ball < ballCount; ball++)
                            if (ballHooked[ball]) {
                                int dx = hookX[ball] - ballCenterX(ball);
                                int dy = hookY[ball] - ballCenterY(ball);
                                if (ballDX[ball] > 0 && dx > 0 || ballDX[ball] < 0 && dx < 0) {
                                    ballDX[ball] = (byte) -ballDX[ball];
                                }
                                if (ballDY[ball] > 0 && dy > 0 || ballDY[ball] < 0 && dy < 0) {
                                    ballDY[ball] = (byte) -ballDY[ball];
                                }
                                ballHooked[ball] = false;
                            }

                    }
                    for (int ball = 0; ball < ballCount; ball++) {
                        ballX[ball] += ballDX[ball];
                        ballY[ball] += ballDY[ball];
                        // A ball is marked lost when it is past the paddle face while wholly above
                        // the paddle (its top at least ballSize above frameY) or below the paddle
                        // bottom. The flag stays set until the ball-slot shifting or the reset
                        // below clears it.
                        if (frameY - ballY[ball] >= ballSize && ballX[ball] > frameX - ballSize || ballY[ball] > frameY
                                + paddleWidth && ballX[ball] > frameX - ballSize) {
                            ballLost[ball] = 1;
                        }
                        // At the paddle face the vertical speed is replaced by paddleDirection, so
                        // the half of the paddle that was struck steers the ball.
                        if (ballX[ball] > frameX - ballSize && ballLost[ball] == 0) {
                            ballDY[ball] = (byte) paddleDirection(ball);
                        }
                        // The left wall (x below 1) and the paddle face reflect the ball
                        // horizontally, but only for balls not lost and outside the explosion
                        // animation.
                        if (ballX[ball] < 1 && paddleExplosion == 0 && ballLost[ball] == 0 || ballX[ball] > frameX
                                - ballSize && paddleExplosion == 0 && ballLost[ball] == 0) {
                            // Magnet mode catches the ball instead of reflecting it: flight stops
                            // and ball 0 is placed flush with the paddle face.
                            if (ballX[ball] > frameX - ballSize && paddleExplosion == 0 && specialMode == 5) {
                                inFlight = false;
                                ballX[0] = (short) (frameX - ballSize);
                            } else {
                                if (ballX[ball] > frameX - ballSize && paddleExplosion == 0)
                                    try {
                                        midlet.playMusic(5);
                                    } catch (Throwable e) {
                                    }
                                // Makes paint draw the hit variant of the paddle on the next
                                // frame.
                                if (ballX[ball] >= frameX - ballSize && paddleExplosion == 0)
                                    bottomHit = true;
                                ballDX[ball] = (byte) -ballDX[ball];
                                // Pushes the ball back inside: x = -3 gives a correction of 4, and
                                // x becomes 1.
                                if (ballX[ball] < 1) {
                                    short correction = (short) (1 - ballX[ball]);
                                    ballX[ball] += correction;
                                }
                            }
                        }
                        // The top bound is 21 and the bottom bound is 175 - ballSize. With
                        // ballSize 12, a ball at y = 165 is corrected by 165 - 162 = 3 to y = 162.
                        if (ballY[ball] < 21 && paddleExplosion == 0 || ballY[ball] > 175 - ballSize && paddleExplosion == 0) {
                            ballDY[ball] = (byte) -ballDY[ball];
                            if (ballY[ball] < 21) {
                                short correction = (short) (21 - ballY[ball]);
                                ballY[ball] += correction;
                            } else if (ballY[ball] > 175 - ballSize) {
                                short correction = (short) (ballY[ball] - (174 - ballSize));
                                ballY[ball] -= correction;
                            }
                        }
                        // A lost ball counts as returned once it is 4 pixels past frameX.
                        // ballsReturned < ball + 1 limits counting by slot, and pauseTimer 0 stops
                        // counting during the return pause.
                        if (ballLost[ball] == 1 && ballX[ball] > frameX + 4 && ballsReturned < ball + 1
                                && pauseTimer == 0) {
                            ballsReturned++;
                            // Only losing every ball costs a life and starts the paddle explosion;
                            // reaching zero lives ends the game.
                            if (ballsReturned == ballCount) {
                                livesLeft--;
                                paddleExplosion = 1;
                                endAnimPhase = true;
                                animCounter = 0;
                                specialMode = 0;
                                if (livesLeft == 0) {
                                    gameState = 3;
                                    gameOver = true;
                                    try {
                                        midlet.playMusic(3);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // Clamps a live ball to the paddle face, so a 7-pixel step cannot carry it
                        // through the paddle.
                        if (ballX[ball] > frameX - ballSize && ballLost[ball] != 1) {
                            short correction = (short) (ballX[ball] - (frameX - ballSize));
                            ballX[ball] -= correction;
                        }
                    }
                    // pauseTimer starts when every ball has returned and, once above 0, rises
                    // every frame. With no lives left it jumps straight to 20.
                    if (pauseTimer <= 0 && (ballsReturned != ballCount || livesLeft < 1)) {
                        if (livesLeft == 0) {
                            pauseTimer = 20;
                        }
                    } else {
                        pauseTimer++;
                    }
                    // Until the pause completes, partial multiball losses are handled by shifting
                    // surviving balls into the low slots. At 20, unless the game is over, the
                    // single ball is reset.
                    if (pauseTimer < 20 || gameState == 3) {
                        // Two of three lost: the survivor is copied into slot 0 and ballCount
                        // drops to 1.
                        if (ballsReturned == 2 && ballCount == 3 && gameState != 3) {
                            if (ballLost[0] == 1 && ballLost[1] == 1) {
                                ballX[0] = ballX[2];
                                ballY[0] = ballY[2];
                                ballDX[0] = ballDX[2];
                                ballDY[0] = ballDY[2];
                            } else if (ballLost[0] == 1 && ballLost[2] == 1) {
                                ballX[0] = ballX[1];
                                ballY[0] = ballY[1];
                                ballDX[0] = ballDX[1];
                                ballDY[0] = ballDY[1];
                            }
                            ballCount -= 2;
                            ballLost[0] = 0;
                            ballsReturned = 0;
                        } else if (ballsReturned == 1 && ballCount == 2 && gameState != 3) {
                            if (ballLost[0] == 1) {
                                ballX[0] = ballX[1];
                                ballY[0] = ballY[1];
                                ballDX[0] = ballDX[1];
                                ballDY[0] = ballDY[1];
                            }
                            ballCount--;
                            ballLost[0] = 0;
                            ballsReturned = 0;
                        } else if (ballsReturned == 1 && ballCount == 3 && gameState != 3) {
                            if (ballLost[0] == 1) {
                                ballX[0] = ballX[1];
                                ballY[0] = ballY[1];
                                ballDX[0] = ballDX[1];
                                ballDY[0] = ballDY[1];
                                ballX[1] = ballX[2];
                                ballY[1] = ballY[2];
                                ballDX[1] = ballDX[2];
                                ballDY[1] = ballDY[2];
                            } else if (ballLost[1] == 1) {
                                ballX[1] = ballX[2];
                                ballY[1] = ballY[2];
                                ballDX[1] = ballDX[2];
                                ballDY[1] = ballDY[2];
                            }
                            ballsReturned = 0;
                            ballLost[0] = 0;
                            ballLost[1] = 0;
                            ballCount--;
                        }
                    } else {
                        // Return pause over: one normal ball rests centered on a 48-pixel paddle
                        // with no power-up active.
                        inFlight = false;
                        specialMode = 0;
                        ballCount = 1;
                        ballLost[0] = 0;
                        paddleWidth = 48;
                        ballX[0] = (short) (frameX - ballSize);
                        ballY[0] = (short) (frameY + paddleWidth / 2 - ballSize / 2);
                        pauseTimer = 0;
                        ballsReturned = 0;
                    }
                    Random random = new Random();
                    for (int ball = 0; ball < ballCount; ball++) {
                        int bounceCount = 0;
                        // Each ball tests every nonempty cell. The break leaves only the inner
                        // loop, so a ball can hit at most one cell per first-index value in a
                        // frame. A second hit in the same frame flips ballDY once more.
                        for (int boardRow = 0; boardRow < boardSize; boardRow++)
                            for (int boardCol = 0; boardCol < boardSize; boardCol++) {
                                if (board[boardRow][boardCol] != 0 && bounceOffBrick(boardRow, boardCol, ball)) {
                                    bounceCount++;
                                    if (bounceCount == 2) {
                                        ballDY[ball] = (byte) -ballDY[ball];
                                    }
                                    score += 100;
                                    if (board[boardRow][boardCol] <= 4) {
                                        if (board[boardRow][boardCol] == 4) {
                                            board[boardRow][boardCol] = 2;
                                        } else if (Math.abs(random.nextInt() % 100) > 70) {
                                            byte randomSpecial;
                                            for (randomSpecial = (byte) Math.abs(random.nextInt() % 14); randomSpecial <= 5;
                                                    randomSpecial = (byte) Math.abs(random.nextInt() % 14))
                                                ;
                                            // An extra life while at five or more lives, or a
                                            // multiball, is not placed; the cell is emptied
                                            // instead.
                                            if (randomSpecial == 6 && livesLeft >= 5 || randomSpecial == 7) {
                                                board[boardRow][boardCol] = 0;
                                            } else {
                                                board[boardRow][boardCol] = randomSpecial;
                                            }
                                        } else {
                                            board[boardRow][boardCol] = 0;
                                        }
                                    } else if (board[boardRow][boardCol] == 5) {
                                        // The bomb empties itself and its four orthogonal
                                        // neighbours inside the grid. It then marks its own cell
                                        // 14 so paint draws the blast once.
                                        for (int i = boardRow - 1; i <= boardRow + 1; i++) {
                                            if (i >= 0 && i < 6) {
                                                board[i][boardCol] = 0;
                                            }
                                        }

                                        for (int j = boardCol - 1; j <= boardCol + 1; j++) {
                                            if (j >= 0 && j < 6) {
                                                board[boardRow][j] = 0;
                                            }
                                        }

                                        board[boardRow][boardCol] = 14;
                                        specialMode = 1;
                                    } else if (board[boardRow][boardCol] == 6) {
                                        board[boardRow][boardCol] = 0;
                                        livesLeft++;
                                    } else if (board[boardRow][boardCol] == 7) {
                                        // Multiball copies ball 0's position and horizontal speed
                                        // into slots 1 and 2 and splits the vertical speeds. If
                                        // ball 0 moves down (dy > 0), the copies get -5 and 0.
                                        // paint then raises ballCount to 3 because specialMode is
                                        // 3.
                                        ballX[1] = ballX[0];
                                        ballY[1] = ballY[0];
                                        ballDX[1] = ballDX[0];
                                        ballX[2] = ballX[0];
                                        ballY[2] = ballY[0];
                                        ballDX[2] = ballDX[0];
                                        ballLost[0] = 0;
                                        ballLost[1] = 0;
                                        ballLost[2] = 0;
                                        if (ballDY[0] > 0) {
                                            ballDY[1] = -5;
                                            ballDY[2] = 0;
                                        } else if (ballDY[0] < 0) {
                                            ballDY[1] = 5;
                                            ballDY[2] = 0;
                                        } else if (ballDY[0] == 0) {
                                            ballDY[1] = -5;
                                            ballDY[2] = 5;
                                        }
                                        specialMode = 3;
                                        board[boardRow][boardCol] = 0;
                                    } else if (board[boardRow][boardCol] == 8) {
                                        board[boardRow][boardCol] = 0;
                                        specialMode = 4;
                                    } else if (board[boardRow][boardCol] == 9) {
                                        board[boardRow][boardCol] = 0;
                                        specialMode = 5;
                                    } else if (board[boardRow][boardCol] == 10) {
                                        // The question brick turns into another power-up in place.
                                        // The two excluded cases become a big-ball cell (8) rather
                                        // than empty.
                                        byte randomSpecial;
                                        for (randomSpecial = (byte) Math.abs(random.nextInt() % 14); randomSpecial <= 5;
                                                randomSpecial = (byte) Math.abs(random.nextInt() % 14))
                                            ;
                                        if (randomSpecial == 6 && livesLeft >= 5 || randomSpecial == 7) {
                                            board[boardRow][boardCol] = 8;
                                        } else {
                                            board[boardRow][boardCol] = randomSpecial;
                                        }
                                    } else if (board[boardRow][boardCol] == 11) {
                                        board[boardRow][boardCol] = 0;
                                        // Doubles the whole score, including the 100 just added.
                                        score <<= 1;
                                    } else if (board[boardRow][boardCol] == 12) {
                                        board[boardRow][boardCol] = 0;
                                        specialMode = 8;
                                    } else if (board[boardRow][boardCol] == 13) {
                                        board[boardRow][boardCol] = 0;
                                        specialMode = 9;
                                    }
                                    break;
                                }
                            }

                    }

                    // balls touching each other hook onto one another
                    if (specialMode == 3)
                        for (int i = 0; i < ballCount; i++) {
                            for (int j = 0; j < ballCount; j++)
                                if (i != j) {
                                    // Balls touch when the distance between their centers, from
                                    // isqrt, is below ballSize. Centers 9 apart on x and 6 on y
                                    // give isqrt(117) = 10, which is under 12.
                                    boolean touching = isqrt((ballCenterX(i) - ballCenterX(j))
                                            * (ballCenterX(i) - ballCenterX(j))
                                            + (ballCenterY(i) - ballCenterY(j)) * (ballCenterY(i) - ballCenterY(j))) < ballSize;
                                    if (touching) {
                                        // Each ball stores the other's center. hookBall ignores a
                                        // ball that is already hooked, so its first hook point
                                        // wins.
                                        hookBall(i, j);
                                        hookBall(j, i);
                                    }
                                }

                        }

                    // Only checked while a ball is in flight, since bricks change only then.
                    checkLevelClear();
                }
                // serviceRepaints waits for paint to finish, so the values paint writes
                // (ballCount, ballSize, paddleWidth) are in place before the next step.
                repaint();
                serviceRepaints();
                try {
                    synchronized (this) {
                        wait(40L);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Draws the frame and also changes state. It scrolls the background, sizes the paddle and ball
     * from specialMode, runs the paddle explosion and consumes bomb blasts. On the end screens it
     * sets stopped so the loop halts.
     */
    public final void paint(Graphics graphics) {
        if (blankScreen) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            return;
        }
        try {
            // Two copies of back1Image, 175 pixels apart, move right 2 pixels per frame; a copy
            // reaching 175 jumps back to -175.
            if (scrollX1 >= 175)
                scrollX1 = -175;
            if (scrollX2 >= 175)
                scrollX2 = -175;
            scrollX1 += 2;
            scrollX2 += 2;
            if (back1Image != null) {
                graphics.drawImage(back1Image, scrollX1, 0, 20);
                graphics.drawImage(back1Image, scrollX2, 0, 20);
            }
            if (back2Image != null)
                graphics.drawImage(back2Image, 0, 44, 20);
            graphics.setFont(scoreFont);
            if (gameState == 1) {
                if (upLineImage != null) {
                    graphics.drawImage(upLineImage, 0, 15, 20);
                    graphics.drawImage(upLineImage, 0, 177, 20);
                } // draw score digits using numbersImage
                graphics.setColor(255, 255, 255);
                // draw each digit of score from right to left
                String scoreText = String.valueOf(score);
                int scoreValue = score;
                int digitCount = scoreText.length();
                int digitHeight = 13; // height of each digit in image
                int digitWidth = 8; // width of each digit in image
                // For score 305 there are three digits, so startX = 1 + 2*8 = 17. Digit 5 is
                // clipped to x 17 to 25 and the strip is drawn at 17 - 40 = -23, showing its sixth
                // column. Digits 0 and 3 follow at x 9 and x 1.
                int startX = 1 + (digitCount - 1) * digitWidth;
                for (int i = 0; i < digitCount;) {
                    int digit = scoreValue % 10;
                    graphics.setClip(startX, 3, digitWidth, digitHeight);
                    if (numbersImage != null) {
                        graphics.drawImage(numbersImage, startX - digit * digitWidth, 3, 20);
                    }
                    scoreValue /= 10;
                    startX -= digitWidth;
                    i++;
                } // reset clip to full screen
                // Resets the clip to the full 176x208 screen, so the sprites below are not cut to
                // the last digit cell.
                graphics.setClip(0, 0, 176, 208);
                if (ballImage != null)
                    graphics.drawImage(ballImage, 150, 4, 20);
                graphics.drawString("x" + livesLeft, 163, 1, 20); // draw lives count using font
                // The first index sets x and the second sets y: cell [2][3] is drawn at x 41, y
                // 94.
                for (byte row = 0; row < boardSize; row++) {
                    drawX = row * cellHeight + gridOffsetX;
                    for (byte col = 0; col < boardSize; col++) {
                        drawY = col * cellWidth + gridOffsetY;
                        if (board[row][col] == 1) {
                            if (brickImage1 != null)
                                graphics.drawImage(brickImage1, drawX, drawY, 20);
                        } else if (board[row][col] == 2) {
                            if (brickImage2 != null)
                                graphics.drawImage(brickImage2, drawX, drawY, 20);
                        } else if (board[row][col] == 3) {
                            if (brickImage3 != null)
                                graphics.drawImage(brickImage3, drawX, drawY, 20);
                        } else if (board[row][col] == 4) {
                            if (brickImage4 != null)
                                graphics.drawImage(brickImage4, drawX, drawY, 20);
                        } else if (board[row][col] == 5) {
                            if (bombImage != null)
                                graphics.drawImage(bombImage, drawX, drawY, 20);
                        } else if (board[row][col] == 6) {
                            if (plus2Image != null)
                                graphics.drawImage(plus2Image, drawX, drawY, 20);
                        } else if (board[row][col] == 7) {
                            if (threeBallImage != null) {
                                graphics.drawImage(threeBallImage, drawX, drawY, 20);
                            }
                        } else if (board[row][col] == 8) {
                            if (bigBallImage != null) {
                                graphics.drawImage(bigBallImage, drawX, drawY, 20);
                            }
                        } else if (board[row][col] == 9) {
                            if (magnetImage != null) {
                                graphics.drawImage(magnetImage, drawX, drawY, 20);
                            }
                        } else if (board[row][col] == 10) {
                            if (questionImage != null) {
                                graphics.drawImage(questionImage, drawX, drawY, 20);
                            }
                        } else if (board[row][col] == 11) {
                            if (x2Image != null) {
                                graphics.drawImage(x2Image, drawX, drawY, 20);
                            }
                        } else if (board[row][col] == 12) {
                            if (expandImage != null) {
                                graphics.drawImage(expandImage, drawX, drawY, 20);
                            }
                        } else if (board[row][col] == 13) {
                            if (contrastImage != null) {
                                graphics.drawImage(contrastImage, drawX, drawY, 20);
                            }
                        } else if (specialMode == 1 && board[row][col] == 14) {
                            midlet.playMusic(6);
                            board[row][col] = 0;
                            if (blastImage != null) {
                                graphics.drawImage(blastImage, drawX, drawY, 20);
                                graphics.drawImage(blastImage, drawX - 7, drawY - 7, 20);
                                graphics.drawImage(blastImage, drawX - 14, drawY - 14, 20);
                                graphics.drawImage(blastImage, drawX + 7 + 14, drawY - 7, 20);
                                graphics.drawImage(blastImage, drawX + 14 + 14, drawY - 14, 20);
                                graphics.drawImage(blastImage, drawX + 7, drawY - 7, 20);
                                graphics.drawImage(blastImage, drawX + 7, drawY - 14, 20);
                                graphics.drawImage(blastImage, drawX + 7, drawY + 14 + 7, 20);
                                graphics.drawImage(blastImage, drawX + 7, drawY + 14 + 14, 20);
                                graphics.drawImage(blastImage, drawX + 7 + 14, drawY + 14 + 7, 20);
                                graphics.drawImage(blastImage, drawX + 14 + 14, drawY + 14 + 14, 20);
                                graphics.drawImage(blastImage, drawX - 7, drawY + 14 + 7, 20);
                                graphics.drawImage(blastImage, drawX - 14, drawY + 14 + 14, 20);
                                graphics.drawImage(blastImage, drawX - 7, drawY + 7, 20);
                                graphics.drawImage(blastImage, drawX - 14, drawY + 7, 20);
                                graphics.drawImage(blastImage, drawX + 14 + 7, drawY + 7, 20);
                                graphics.drawImage(blastImage, drawX + 14 + 14, drawY + 7, 20);
                            }
                        }
                    }
                }

                // Wide paddle: 60 pixels, drawn with three middle slices so the bottom sits at
                // frameY + 48.
                if (specialMode == 8) {
                    paddleWidth = 60;
                    if (!bottomHit) {
                        drawPanel(graphics, 3);
                    } else {
                        drawPanelHit(graphics, 3);
                        bottomHit = false;
                    }
                } else if (specialMode == 9) {
                    paddleWidth = 36;
                    if (!bottomHit) {
                        drawPanel(graphics, 1);
                    } else {
                        drawPanelHit(graphics, 1);
                        bottomHit = false;
                    }
                } else if (paddleExplosion == 1) {
                    // Paddle explosion: end1Image for three frames, then end2Image for three more.
                    // After that the paddle returns to 166,78 and paddleExplosion is cleared.
                    if (endAnimPhase) {
                        if (end1Image != null) {
                            graphics.drawImage(end1Image, frameX, frameY + 27 - 20, 20);
                        }
                        animCounter++;
                        if (animCounter == 3) {
                            endAnimPhase = false;
                            animCounter = 0;
                        }
                    } else {
                        if (end2Image != null) {
                            graphics.drawImage(end2Image, frameX, frameY + 27 - 10, 20);
                        }
                        animCounter++;
                        if (animCounter == 3) {
                            paddleExplosion = 0;
                            frameX = 166;
                            frameY = 78;
                        }
                    }
                } else if (!bottomHit) {
                    drawPanel(graphics, 2);
                } else {
                    drawPanelHit(graphics, 2);
                    bottomHit = false;
                }
                // ballCount is set from the mode on every frame, so leaving multiball mode drops
                // back to one ball.
                if (specialMode == 3) {
                    ballCount = 3;
                } else {
                    ballCount = 1;
                }
                int ballIndex = 0;
                while (ballIndex < ballCount) {
                    if (specialMode == 4) {
                        // The big ball grows to 14 pixels, which run() then uses for bounds,
                        // paddle and brick tests.
                        ballSize = 14;
                        if (flashToggle) {
                            graphics.drawImage(bigBal1Image, ballX[ballIndex], ballY[ballIndex], 20);
                            flashToggle = false;
                        } else {
                            graphics.drawImage(bigBal2Image, ballX[ballIndex], ballY[ballIndex], 20);
                            flashToggle = true;
                        }
                    } else {
                        ballSize = 12;
                        // A resting ball is always drawn with the plain sprite; in flight the
                        // sprite alternates.
                        if (!inFlight) {
                            graphics.drawImage(ballImage, ballX[ballIndex], ballY[ballIndex], 20);
                        } else if (flashToggle && inFlight) {
                            if (ballImage != null)
                                graphics.drawImage(ballImage, ballX[ballIndex], ballY[ballIndex], 20);
                            flashToggle = false;
                        } else if (!flashToggle && inFlight) {
                            if (ballFlashImage != null)
                                graphics.drawImage(ballFlashImage, ballX[ballIndex], ballY[ballIndex], 20);
                            flashToggle = true;
                        }
                    }
                    ballIndex++;
                }
            } else {
                // Each end screen sets stopped so run() blocks after this frame, and clears
                // gameOver.
                if (gameState == 2) {
                    if (nextLevelImage != null)
                        graphics.drawImage(nextLevelImage, 0, 65, 20);
                    graphics.setColor(255, 255, 0);
                    graphics.drawString("Your Score: " + score, 30, 40, 20);
                    stopped = true;
                    gameOver = false;
                    return;
                }
                if (gameState == 3) {
                    // Game over and the final win reset the save marker, so the next loadState
                    // starts fresh.
                    SaveData.writeSlot4("JumpingBall", 0);
                    if (gameOverImage != null)
                        graphics.drawImage(gameOverImage, 0, 65, 20);
                    graphics.setColor(255, 255, 0);
                    graphics.drawString("Your Score: " + score, 30, 40, 20);
                    stopped = true;
                    gameOver = false;
                    return;
                }
                if (gameState == 4) {
                    SaveData.writeSlot4("JumpingBall", 0);
                    if (congratsImage != null)
                        graphics.drawImage(congratsImage, 0, 65, 20);
                    graphics.setColor(255, 255, 0);
                    graphics.drawString("Your Score: " + score, 30, 40, 20);
                    stopped = true;
                    gameOver = false;
                }
            }
        } catch (Exception exception) {
            // Any exception during drawing is reported in an Alert that returns to this canvas.
            Alert alert = new Alert("Title", "error in paint" + exception.getClass(), null, AlertType.INFO);
            JumpingBall.display.setCurrent(alert, this);
        }
    }

    /**
     * Uses the current ballSize, so the center shifts by 1 when big-ball mode changes the size
     * from 12 to 14.
     */
    private int ballCenterX(int j) {
        return ballX[j] + ballSize / 2;
    }

    private int ballCenterY(int j) {
        return ballY[j] + ballSize / 2;
    }

    /**
     * Game actions UP and DOWN, or keys 2 and 8, stop paddle movement.
     * Release is not blocked by inputLocked or gameOver, so a held direction always ends.
     */
    public final void keyReleased(int keyCode) {
        if (getGameAction(keyCode) == UP || keyCode == KEY_NUM2) {
            paddleUp = false;
        } else if (getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8) {
            paddleDown = false;
        }
    }

    /**
     * Ignored while paused or while gameOver is set. Up and down set flags that run() applies each
     * frame; fire or key 5 launches a resting ball.
     */
    public final void keyPressed(int keyCode) {
        if (inputLocked || gameOver)
            return;
        // UP PAD MOVEMENT ONLY
        if (getGameAction(keyCode) == UP || keyCode == KEY_NUM2) {
            paddleUp = true;
        }
        // DOWN PAD MOVEMENT ONLY
        else if (getGameAction(keyCode) == DOWN || keyCode == KEY_NUM8) {
            paddleDown = true;
        }
        // LAUNCH LOGIC BELOW
        else if (!inFlight && livesLeft >= 1 && !stopped && getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5
                && !inFlight && livesLeft >= 1 && !stopped) {
            try {
                midlet.playMusic(5);
            } catch (Exception exception) {
            }
            // In magnet mode the ball leaves with its current vertical speed and the mode stays
            // active, so it is caught again at the paddle.
            if (specialMode == 5) {
                inFlight = true;
                ballDX[0] = -7;
                return;
            }
            // A normal launch goes left at 7 pixels per frame, with vertical speed set by where
            // the ball rests on the paddle. It also clears any power-up.
            ballDX[0] = -7;
            ballDY[0] = (byte) paddleDirection(0);
            paddleExplosion = 0;
            specialMode = 0;
            flashToggle = true;
            bottomHit = true;
            inFlight = true;
        }
    }

    /**
     * Pause saves progress and opens the menu. Next starts the level already advanced by
     * checkLevelClear. Exit clears the save marker and records the score; Menu acts only on the
     * game-over screen.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if ((command == menuCommand) && gameState == 3) {
            midlet.showMenu(1);
        }
        if ((command == pauseCommand)) {
            // Locks input, stops the loop at its next check and blanks the screen before the
            // snapshot is written.
            inputLocked = true;
            midlet.playMusic(7);
            try {
                // Writes the text "0" to record 22 of the JumpingBall store, opening and closing
                // SaveData.store around it.
                SaveData.store = RecordStore.openRecordStore("JumpingBall", true);
                SaveData.writeString("0", 22, false);
                SaveData.store.closeRecordStore();
            } catch (Exception e) {
            }
            stopped = true;
            blankScreen = true;
            repaint();
            // During play, slot 4 = 1 marks a full snapshot for loadState. It includes the flight
            // flag (19), paddle y (20), return timer (21), board (9) and ball arrays (10 to 16).
            if (gameState == 1) {
                if (inFlight) {
                    SaveData.writeSlot19("JumpingBall", 1);
                } else {
                    SaveData.writeSlot19("JumpingBall", 0);
                }
                SaveData.writeSlot4("JumpingBall", 1);
                SaveData.writeSlots5to7("JumpingBall", levelNumber, score, livesLeft);
                SaveData.writeSlot18("JumpingBall", gameState);
                SaveData.writeSlot8("JumpingBall", specialMode);
                SaveData.saveSlot3IfHigher("JumpingBall", score);
                SaveData.writeSlot20("JumpingBall", frameY);
                SaveData.writeSlot21("JumpingBall", pauseTimer);
                int index = 0;
                byte[] levelBytes = new byte[36];
                // Flattens row by row, the order loadState reads back.
                for (int row = 0; row < 6; row++) {
                    for (int col = 0; col < 6; col++) {
                        levelBytes[index] = board[row][col];
                        index++;
                    }
                }

                SaveData.writeBytes(levelBytes, "JumpingBall", 9, false);
                SaveData.writeShorts("JumpingBall", ballX, 3, 10);
                SaveData.writeShorts("JumpingBall", ballY, 3, 11);
                SaveData.writeShorts("JumpingBall", hookX, 3, 12);
                SaveData.writeShorts("JumpingBall", hookY, 3, 13);
                SaveData.writeBytes(ballDX, "JumpingBall", 14, false);
                SaveData.writeBytes(ballDY, "JumpingBall", 15, false);
                SaveData.writeBytes(ballLost, "JumpingBall", 16, false);
                midlet.showMenu(1);
                return;
            }
            // On the level-cleared screen only the level, score and lives are saved, marked by
            // slot 4 = 2.
            if (gameState == 2) {
                System.out.println("show menu");
                SaveData.writeSlot18("JumpingBall", gameState);
                SaveData.writeSlot4("JumpingBall", 2);
                SaveData.saveSlot3IfHigher("JumpingBall", score);
                SaveData.writeSlots5to7("JumpingBall", levelNumber, score, livesLeft);
                midlet.showMenu(1);
                return;
            }
        } else if (command == nextCommand) {
            midlet.playMusic(7);
            scrollX1 = 0;
            scrollX2 = -175;
            paddleExplosion = 0;
            specialMode = 0;
            frameX = 166;
            frameY = 78;
            paddleWidth = 48;
            ballSize = 12;
            ballX[0] = (short) (frameX - ballSize);
            ballY[0] = (short) (frameY + paddleWidth / 2 - ballSize / 2);
            ballCount = 1;
            ballLost[0] = 0;
            loadLevel(levelNumber);
            gameState = 1;
            // stopped must be false before the notify, otherwise the woken loop would wait again.
            stopped = false;
            wakeGame();
            return;
        } else if (command == exitCommand) {
            midlet.playMusic(7);
            // Slot 4 = 0 makes the next loadState start a fresh game.
            SaveData.writeSlot4("JumpingBall", 0);
            SaveData.saveSlot3IfHigher("JumpingBall", score);
            midlet.checkLicense();
        }
    }

    /**
     * Tests the ball box against one 20x20 cell at x = col*20 + 1, y = row*20 + 34; the caller
     * passes the first board index as col. The first four checks catch the ball straddling a
     * corner and reverse both speeds. The last four catch it overlapping a face while moving
     * toward it and reverse one speed. Returns true on the first match; an exception is shown in
     * an Alert and counts as no hit.
     */
    private boolean bounceOffBrick(int col, int row, int ball) {
        try{
            // Ball straddles the cell's top-left corner.
            if(ballX[ball] < col * cellWidth + gridOffsetX && ballX[ball] + ballSize > col * cellWidth + gridOffsetX && ballY[ball] < row * cellHeight + gridOffsetY && ballY[ball] + ballSize > row * cellHeight + gridOffsetY){
                ballDX[ball] = (byte) (-ballDX[ball]);
                ballDY[ball] = (byte) (-ballDY[ball]);
                return true;
            }
        
            // Ball straddles the bottom-left corner.
            if(ballX[ball] < col * cellWidth + gridOffsetX && ballX[ball] + ballSize > col * cellWidth + gridOffsetX && ballY[ball] < row * cellHeight + gridOffsetY + cellHeight && ballY[ball] + ballSize > row * cellHeight + cellHeight + gridOffsetY){
                ballDX[ball] = (byte) (-ballDX[ball]);
                ballDY[ball] = (byte) (-ballDY[ball]);
                return true;
            }
            
            // Ball straddles the top-right corner.
            if(ballX[ball] < col * cellWidth + gridOffsetX + cellWidth && ballX[ball] + ballSize > col * cellWidth + cellWidth + gridOffsetX && ballY[ball] < row * cellHeight + gridOffsetY && ballY[ball] + ballSize > row * cellHeight + gridOffsetY){
                ballDX[ball] = (byte) (-ballDX[ball]);
                ballDY[ball] = (byte) (-ballDY[ball]);
                return true;
            }
            
            // Ball straddles the bottom-right corner.
            if(ballX[ball] < col * cellWidth + gridOffsetX + cellWidth && ballX[ball] + ballSize > col * cellWidth + cellWidth + gridOffsetX && ballY[ball] < row * cellHeight + cellHeight + gridOffsetY && ballY[ball] + ballSize > row * cellHeight + cellHeight + gridOffsetY){
                ballDX[ball] = (byte) (-ballDX[ball]);
                ballDY[ball] = (byte) (-ballDY[ball]);
                return true;
            }
            
            // Left face, only while moving right (dx > 0), so a ball already heading away is not
            // reversed again.
            if(ballX[ball] > (col * cellWidth + gridOffsetX) - ballSize && ballX[ball] < col * cellWidth + gridOffsetX && ballDX[ball] > 0 && ballY[ball] > (row * cellHeight + gridOffsetY) - ballSize && ballY[ball] < row * cellHeight + gridOffsetY + cellHeight){
                ballDX[ball] = (byte) (-ballDX[ball]);
                return true;
            }
            
            // Right face, only while moving left.
            if(ballX[ball] < col * cellWidth + gridOffsetX + cellWidth && ballX[ball] > col * cellWidth + gridOffsetX + cellWidth - ballSize && ballDX[ball] < 0 && ballY[ball] > (row * cellHeight + gridOffsetY) - ballSize && ballY[ball] < row * cellHeight + gridOffsetY + cellHeight){
                ballDX[ball] = (byte) (-ballDX[ball]);
                return true;
            }
            
            // Top face, only while moving down.
            if(ballY[ball] > (row * cellHeight + gridOffsetY) - ballSize && ballY[ball] < row * cellHeight + gridOffsetY && ballDY[ball] > 0 && ballX[ball] > (col * cellWidth + gridOffsetX) - ballSize && ballX[ball] < col * cellWidth + gridOffsetX + cellWidth){
                ballDY[ball] = (byte) (-ballDY[ball]);
                return true;
            }
            
            // Bottom face, only while moving up.
            if(ballY[ball] < row * cellHeight + gridOffsetY + cellHeight && ballY[ball] > row * cellHeight + gridOffsetY + cellHeight - ballSize && ballDY[ball] < 0 && ballX[ball] > (col * cellWidth + gridOffsetX) - ballSize && ballX[ball] < col * cellWidth + gridOffsetX + cellWidth){
                ballDY[ball] = (byte) (-ballDY[ball]);
                return true;
            }
        }
        catch(Exception e){
            Alert alert = new Alert("Title", e.getMessage(), null, AlertType.INFO);
            JumpingBall.display.setCurrent(alert, this);
        }
        return false;
    }

    /**
     * Integer square root rounded down. It halves from i/2 until the square fits, then steps up.
     * For 50: 25, 12, then 6 fits; stepping gives 7 and 8, and since 64 exceeds 50 the result is
     * 7. 0 gives 0 and 1 gives 1.
     */
    private static int isqrt(int i) {
        int j;
        for (j = i / 2; j * j > i; j /= 2)
            ;
        for (; j * j < i; j++)
            ;
        if (j * j == i) {
            return j;
        } else {
            return j - 1;
        }
    }

    private int paddleDirection(int ball) { // vertical speed from where the ball meets the paddle
        // With frameY 78 and paddleWidth 48 the paddle center is 102. A ball center of 110 gives 7
        // (downward), 90 gives -7, and exactly 102 gives 0.
        int ballCenter = ballCenterY(ball);
        int paddleCenter = frameY + paddleWidth / 2;
        if (paddleCenter - ballCenter == 0)
            return 0;
        if (ballCenter > paddleCenter) {
            return 7;
        } else {
            return -7;
        }
    }

    /**
     * Records ball2's current center as ball1's hook point. Later calls are ignored until run()
     * releases the hook on the next frame.
     */
    private void hookBall(int ball1, int ball2) {
        if (!ballHooked[ball1]) {
            hookX[ball1] = (short) ballCenterX(ball2);
            hookY[ball1] = (short) ballCenterY(ball2);
            ballHooked[ball1] = true;
        }
    }

    /**
     * Stacks the top slice, j middle slices and the bottom slice at 12-pixel steps from frameY; j
     * = 2 puts the bottom at frameY + 36. If midImage is null, segment stays 0 and the bottom is
     * drawn over the top.
     */
    private void drawPanel(Graphics graphics, int j) {
        byte segment = 0;
        if (topImage != null) {
            graphics.drawImage(topImage, frameX, frameY, 20);
        }
        if (midImage != null) {
            for (segment = 1; segment <= j; segment++) {
                graphics.drawImage(midImage, frameX, frameY + segment * 12, 20);
            }
        }
        if (botImage != null) {
            graphics.drawImage(botImage, frameX, frameY + segment * 12, 20);
        }
    }

    /**
     * Same layout as drawPanel, using the -0 slices for the frame after a hit.
     */
    private void drawPanelHit(Graphics graphics, int j) {
        byte segment = 0;
        if (topZeroImage != null) {
            graphics.drawImage(topZeroImage, frameX, frameY, 20);
        }
        if (midZeroImage != null) {
            for (segment = 1; segment <= j; segment++) {
                graphics.drawImage(midZeroImage, frameX, frameY + segment * 12, 20);
            }
        }
        if (botZeroImage != null) {
            graphics.drawImage(botZeroImage, frameX, frameY + segment * 12, 20);
        }
    }

    /**
     * Called when the canvas becomes visible. It loads the backgrounds once, clears the pause
     * flags, and starts the game thread the first time or wakes the waiting one. A failed
     * background load leaves that field null, and paint skips it.
     */
    public final void showNotify() {
        try {
            if (back1Image == null) {
                back1Image = Image.createImage("/back1.png");
            }
            if (back2Image == null) {
                back2Image = Image.createImage("/back2.png");
            }
        } catch (IOException e) {
        }
        stopped = false;
        blankScreen = false;
        inputLocked = false;
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        } else {
            wakeGame();
        }
    }

    /**
     * Only sets the flag. The thread stays alive, blocks at its next check and resumes when
     * showNotify wakes it.
     */
    public final void hideNotify() {
        stopped = true;
    }

    private void checkLevelClear() { // check for level clear
        // The level is cleared only when every cell is 0, including power-up cells. The last frame
        // is painted before gameState becomes 2.
        boolean cleared = true;
        for (int row = 0; row < boardSize; row++) {
            for (int col = 0; col < boardSize; col++) {
                if (board[row][col] != 0) {
                    cleared = false;
                }
            }
        }
        if (cleared == true) {
            repaint();
            serviceRepaints();
            gameState = 2;
            gameOver = true;
        }
        // Runs in the same call that cleared the level. Setting inFlight to false stops run() from
        // calling this again, so levelNumber advances once. Level 6 means all five are done, and
        // state 4 shows the win screen.
        if (gameState == 2) {
            SaveData.saveSlot3IfHigher("JumpingBall", score);
            levelNumber++;
            if (levelNumber == 6) {
                gameState = 4;
                try {
                    midlet.playMusic(4);
                } catch (Exception exception) {
                }
            } else {
                try {
                    midlet.playMusic(2);
                } catch (Exception exception) {
                }
            }
            inFlight = false;
        }
    }
}
