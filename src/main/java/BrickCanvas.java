/*
 * Runs a falling-block matching game on a full-screen canvas. A dedicated thread steps a state
 * machine that drops a piece, settles it into a Playfield, finds and flashes matched groups,
 * scores them and spawns the next piece. All drawing goes to an off-screen back buffer, and
 * paint() only copies that buffer to the screen; waitForRepaint() blocks the game thread until
 * that copy has happened. Key events arrive on the UI thread and either set held-movement flags
 * that the loop consumes each tick or act on the current piece directly. The constructor sizes the
 * board and loads graphics, startGame() creates the board and thread, and restartGame() must
 * follow to begin play.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;

/**
 * The canvas is also the game thread's Runnable, so fields such as state, the held-key flags and
 * currentPiece are written from both the UI thread and the game thread without locking.
 */
class BrickCanvas extends FullCanvas implements Runnable {
    Display display;
    int width;
    int height;
    Image backBuffer;
    Graphics backGraphics;
    Font font;
    BricksMix midlet;
    static int spareCounter;
    /**
     * Static copies of the canvas size set by the constructor; canvasHeight centres the pause and
     * game-over images vertically.
     */
    static int canvasWidth;
    static int canvasHeight;
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Key codes reported for the soft keys; only the left one is handled, and it opens the main
     * menu from any state except a scrolling score table or game over.
     */
    public static final int softKeyLeft = -6;
    public static final int softKeyRight = -7;
    HighScores scores;
    Form scoreForm;
    TextField nameField;
    /**
     * Board size in pixels, a whole number of cells; boardWidth carries one extra pixel so the
     * border line fits.
     */
    public static int boardWidth;
    public static int boardHeight;
    private static int sideBarWidth;
    private static int screenHeightCopy;
    /**
     * Translation applied to the back buffer while the board is drawn.
     */
    public static int offsetX;
    public static int offsetY;
    private static final int stateFive = 5;
    private static final int stateWaiting = 0;
    private static final int statePlaying = 1;
    private static final int stateFindGroups = 3;
    private static final int stateClearGroups = 4;
    private static final int stateFive2 = 5;
    private static final int statePaused = 6;
    private static final int stateGameOver = 7;
    private static final int stateRedraw = 8;
    private static final int stateLevelUp = 9;
    private static final int stateHighScores = 10;
    int scrollOffset;
    Image scrollImage;
    private static final int stateEnd = 255;
    /**
     * Level n ends once score exceeds levelScores[n - 1], so level 1 needs more than 100 points
     * and level 2 more than 300.
     */
    static final int[] levelScores = {100, 300, 500, 800, 1200, 1500, 2000, 2500, 3000, 3500,
            4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000};
    long startTime;
    long lastTime;
    /**
     * Current step of the run() state machine, one of the private state constants; keyPressed,
     * pauseGame and resume change it from the UI thread.
     */
    int state;
    /**
     * State to return to after a pause; stateRedraw restores it.
     */
    int previousState;
    int score;
    /**
     * Milliseconds the game thread sleeps after each playing tick; every spawn and level change
     * sets it back to baseDelay.
     */
    int dropDelay;
    /**
     * Fall speed passed to the constructor of each new piece.
     */
    int speed;
    Thread gameThread;
    int frameCount;
    int spawnCounter;
    int rowCount;
    private static Random random;
    Random rng;
    /**
     * Set on key press and cleared only on release; moveHeldPiece() reads them once per playing
     * tick.
     */
    boolean moveLeftHeld;
    boolean moveRightHeld;
    boolean rotateHeld;
    boolean dropHeld;
    boolean pauseRequested;
    BitmapFont painter;
    int level;
    int linesCleared;
    static final int baseDelay = 100;
    Board currentPiece;
    Board previewPiece;
    /**
     * Blocks written into the grid by commitFlash(); each slot must hold a Piece before that call.
     */
    Piece[] flashBlocks = new Piece[3];
    int pendingRows;
    int pendingCount;
    Playfield board;
    Image helperImage;
    Image splashImage;
    Image nextLabelImage;
    Image gameOverImage;
    /**
     * Volatile because paint() clears it on the UI thread while waitForRepaint() polls it on the
     * game thread.
     */
    volatile boolean repaintPending;
    boolean gameActive = true;
    static int dropStep;
    public static final int stateIdle = 1;
    public static final int stateNewPiece = 2;
    public static final int stateFall = 3;
    public static final int stateLand = 4;
    public static final int stateClear = 5;
    public static final int stateScore = 6;
    public static final int stateBonus = 7;
    InputStream dataStream;
    static boolean soundEnabled;
    static boolean vibratorEnabled;
    boolean bonusLevelFlag;
    static boolean cheatEnabled;
    public static final int orientUp = 0;
    public static final int orientRight = 1;
    public static final int orientDown = 2;
    public static final int orientLeft = 3;
    public static final int spriteNone = 0;
    public static final int gameOverOffset = 23;
    public static final int scoreImageOffset = 185;
    public static final int keyGuideOffset = 955;
    public static final int menuImageOffset = 1725;
    public static final int pieceOffset = 2495;
    public static final int splashOffset = 2597;
    public static final int nextLabelOffset = 2727;
    public static final int highScoreOffset = 2985;
    public static final int dataSize = 3819;
    /**
     * Holds the bytes of the data.gfx resource; every image offset constant indexes into it, and
     * dataSize is its length.
     */
    public static byte[] gfxData;
    // The size whose glyphs, fonts and options the help and settings screens use.
    static int screenSize = 4;
    // The folder of the PNG resources; empty for the root of the jar.
    static String resourcePath = "";

    /**
     * Sizes the board from the canvas. With a 128-pixel width and a cell width of 8, boardWidth is
     * (128 - 25) / 8 * 8 + 1 = 97, and the sidebar gets the remaining 31 pixels. boardHeight is
     * the canvas height rounded down to whole cells. The graphics bytes are read before
     * loadImages() runs, because every image is decoded from gfxData.
     */
    public BrickCanvas(BricksMix midlet) {
        this.midlet = midlet;
        width = getWidth();
        height = getHeight();
        canvasWidth = width;
        canvasHeight = height;
        backBuffer = Image.createImage(width, height);
        backGraphics = backBuffer.getGraphics();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
        backGraphics.setFont(font);
        random = new Random();
        gfxData = new byte[dataSize];
        viewWidth = getWidth();
        viewHeight = getHeight();
        sideBarWidth = 25;
        screenHeightCopy = viewHeight;
        boardWidth = (viewWidth - sideBarWidth) / Piece.CELL_WIDTH * Piece.CELL_WIDTH + 1;
        sideBarWidth = viewWidth - boardWidth;
        boardHeight = Piece.CELL_HEIGHT * (viewHeight / Piece.CELL_HEIGHT);
        offsetX = (viewWidth - (boardWidth + sideBarWidth + 1)) / 2;
        offsetY = viewHeight - boardHeight;
        // These fixed values replace the centred offsets computed just above, and they are the
        // ones restartGame() applies.
        offsetX = 0;
        offsetY = -2;
        System.gc();
        dataStream = getClass().getResourceAsStream("data.gfx");
        if (dataStream != null) {
            try {
                // readFully fills gfxData. Every image offset used later indexes into this
                // array. A missing resource or a read failure leaves the array as it was, and the
                // error is swallowed.
                new DataInputStream(dataStream).readFully(gfxData);
                dataStream.close();
            } catch (Exception e) {
            }
        }
        scores = new HighScores();
        scoreForm = new Form("New Score");
        nameField = new TextField("Your name (max. 3 char):", "", 3, TextField.ANY);
        scoreForm.append(nameField);
        loadImages();
    }

    public void startGame() {
        try {
            System.gc();
            // The playfield is measured in cells, so pixel coordinates divided by the cell size
            // index it.
            board = new Playfield(boardWidth / Piece.CELL_WIDTH, boardHeight / Piece.CELL_HEIGHT);
            painter = new BitmapFont();
            state = stateWaiting;
            // The thread is created only once, and later calls reuse it. Because state is
            // stateWaiting, it idles until restartGame() switches it to playing.
            if (gameThread == null) {
                gameThread = new Thread(this);
                gameThread.start();
            }
            playSound(0);
        } catch (Exception e) {
        }
    }

    /**
     * Resets score, level and board, then redraws the whole back buffer from scratch. The first
     * spawnPiece() after a fresh startGame() has no preview yet, so it creates the current piece
     * directly.
     */
    public void restartGame() {
        try {
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, width, height);
            backGraphics.setColor(0xFFFFFF);
            pauseRequested = false;
            moveRightHeld = false;
            moveLeftHeld = false;
            score = 0;
            dropDelay = baseDelay;
            speed = 128;
            linesCleared = 0;
            level = 1;
            setLevelSpeed();
            board.clearBoard();
            backGraphics.setClip(0, 0, width, height);
            backGraphics.setColor(0xFFFFFF);
            backGraphics.fillRect(0, 0, width, height);
            // The black strip under the board is drawn with no translation. The board offset is
            // then set, so every later board drawing is shifted by offsetX and offsetY.
            translateOrigin(backGraphics, 0, 0);
            backGraphics.setColor(0);
            backGraphics.fillRect(0, boardHeight - 1, boardWidth, height - boardHeight + 1);
            translateOrigin(backGraphics, offsetX, offsetY);
            spawnPiece();
            drawSidebar();
            // Playing is set last, so the game thread does not tick until the board, piece and
            // sidebar are ready.
            state = statePlaying;
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        // Each pass runs one step of the current state. Any exception inside ends the thread for
        // good, since startGame() starts a thread only while gameThread is null.
        System.gc();
        int flashStep = 0;
        backGraphics.setColor(0xFFFFFF);
        try {
            while (true) {
                switch (state) {
                    case stateWaiting:
                        delay(200);
                        break;
                    case statePlaying:
                        moveHeldPiece();
                        // The length check stops this path at level 20; past that, only the cheat
                        // key raises the level.
                        if (level < levelScores.length && score > levelScores[level - 1]) {
                            state = stateLevelUp;
                        }
                        // Tests one step ahead: the sum of fallAccum and fallSpeed divided by 256,
                        // plus one cell height. With fallAccum 512 and fallSpeed 256, this checks
                        // y = 3 + CELL_HEIGHT. Only when the piece fits does it advance; otherwise
                        // it is settled into the board and the group search begins.
                        if (board.fitsAt(currentPiece, currentPiece.offsetX, (currentPiece.fallAccum + currentPiece.fallSpeed) / 256 + Piece.CELL_HEIGHT)) {
                            currentPiece.paintFalling(backGraphics);
                            currentPiece.advanceFall();
                            currentPiece.paintBoard(backGraphics);
                        } else {
                            board.dropPiece(currentPiece, backGraphics);
                            currentPiece = null;
                            state = stateFindGroups;
                        }
                        // Every playing tick waits for the screen copy and then sleeps dropDelay
                        // milliseconds, so a tick lasts at least dropDelay.
                        waitForRepaint();
                        delay(dropDelay);
                        break;
                    case stateFindGroups:
                        board.markGroups();
                        // An empty group means nothing matched, so the next piece comes. Otherwise
                        // the groups are scored and flashed, and clearing loops back here, so
                        // groups formed after cells drop are found too.
                        if (board.group.size() > 0) {
                            board.removeDuplicateCells();
                            // Each entry in group adds 4 + level points. At level 1, three
                            // entries give 3 * 5 = 15.
                            score += board.group.size() * (5 + level - 1);
                            drawScore();
                            waitForRepaint();
                            state = stateClearGroups;
                            playSound(2);
                        } else {
                            state = statePlaying;
                            spawnPiece();
                        }
                        break;
                    case stateClearGroups:
                        // Runs once per loop pass and draws every marked cell at the current
                        // flashStep. The animation therefore takes CELL_WIDTH - 1 passes before
                        // cells are removed.
                        int size = board.group.size();
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                Cell mark = (Cell) board.group.elementAt(i);
                                drawCell(backGraphics, mark.row, mark.col, flashStep);
                            }
                            waitForRepaint();
                            flashStep++;
                            // flashStep is local to run() and reset here, so each group's
                            // animation starts from zero.
                            if (flashStep > Piece.CELL_WIDTH - 2) {
                                flashStep = 0;
                                state = stateFindGroups;
                                backGraphics.setColor(0xFFFFFF);
                                // Cells drop and the whole board is repainted before the return to
                                // stateFindGroups, which then looks for groups formed by the fall.
                                board.dropCells();
                                board.paintBoard(backGraphics);
                            }
                        } else {
                            state = statePlaying;
                            spawnPiece();
                        }
                        break;
                    case stateHighScores:
                        // scrollOffset starts at the screen height and drops by one pixel about
                        // every 20 ms, so the table slides up until its top reaches zero.
                        // keyPressed ignores keys until then.
                        if (scrollOffset > 0) {
                            backGraphics.drawImage(scrollImage, 0, scrollOffset--, Graphics.LEFT | Graphics.TOP);
                            waitForRepaint();
                        }
                        delay(20);
                        break;
                    case statePaused:
                        // Draws the pause image once and falls to stateWaiting; keyPressed still
                        // handles keys there because pauseRequested is set.
                        backGraphics.drawImage(splashImage, (boardWidth - splashImage.getWidth()) / 2, (canvasHeight - splashImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                        repaint();
                        serviceRepaints();
                        state = stateWaiting;
                        break;
                    case stateGameOver:
                        backGraphics.drawImage(gameOverImage, (boardWidth - gameOverImage.getWidth()) / 2, (canvasHeight - gameOverImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                        gameActive = false;
                        waitForRepaint();
                        vibrate(500);
                        delay(3000);
                        // The menu comes only after the game-over image has been shown, since
                        // a hidden Canvas gets no repaint to wait for.
                        midlet.showMainMenu();
                        // Scores reached with cheatEnabled never enter the table. The name form
                        // replaces the menu that was just shown.
                        if (!cheatEnabled && scores.isHighScore(score)) {
                            scoreForm.setTitle("New High Score(" + score + ")");
                            scoreForm.addCommand(midlet.highScoresCommand);
                            scoreForm.setCommandListener(midlet);
                            midlet.display.setCurrent(scoreForm);
                            state = stateWaiting;
                        }
                        state = stateWaiting;
                        break;
                    case stateRedraw:
                        board.paintBoard(backGraphics);
                        if (currentPiece != null) {
                            currentPiece.paintBoard(backGraphics);
                        }
                        drawSidebar();
                        waitForRepaint();
                        state = previousState;
                        break;
                    case stateLevelUp:
                        // Nothing is redrawn here; the new level figure appears with the next
                        // drawSidebar(), which each spawn calls.
                        DeviceControl.flashLights(250);
                        level++;
                        setLevelSpeed();
                        waitForRepaint();
                        state = statePlaying;
                        break;
                    case stateEnd:
                        state = statePlaying;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Writes each flash block's type into the board grid, turning its pixel x and y into a column
     * and row by dividing by the cell size. It then paints the blocks and hands control to the
     * group search.
     */
    public void commitFlash() {
        for (int i = 0; i < flashBlocks.length; i++) {
            board.board[flashBlocks[i].x / Piece.CELL_WIDTH][flashBlocks[i].y / Piece.CELL_HEIGHT] = flashBlocks[i].type;
        }
        for (int i = 0; i < flashBlocks.length; i++) {
            flashBlocks[i].paint(backGraphics);
        }
        state = stateFindGroups;
    }

    public void drawLevel() {
        // With bonusLevelFlag set, the figure shown is level + 3, so level 2 reads as 5; the
        // stored level is unchanged.
        if (bonusLevelFlag) {
            BitmapFont.drawText(backGraphics, String.valueOf(level + 3), 80, 59, 2, false);
        } else {
            BitmapFont.drawText(backGraphics, String.valueOf(level), 80, 59, 2, false);
        }
    }

    public void drawScore() {
        BitmapFont.drawText(backGraphics, String.valueOf(score), width - sideBarWidth + 2, 43, 5, false);
        // Resets the clip to the whole buffer so later drawing is not confined by any clip left
        // behind.
        backGraphics.setClip(0, 0, width, height);
    }

    public void drawSidebar() {
        int x = width - sideBarWidth;
        backGraphics.drawImage(nextLabelImage, x, 2, Graphics.LEFT | Graphics.TOP);
        drawScore();
        drawLevel();
        drawPreview();
    }

    public void drawPreview() {
        if (previewPiece == null) {
            return;
        }
        // Centres the preview in the sidebar: with a 31-pixel sidebar and 8-pixel cells, it starts
        // 11 pixels right of the board edge. Nothing is drawn before the first spawn creates a
        // preview.
        int x = boardWidth + (sideBarWidth - Piece.CELL_WIDTH) / 2;
        previewPiece.paintAt(backGraphics, x, 11);
    }

    public void setLevelSpeed() {
        // Every level gets the same delay, step and speed here; only the level counter differs.
        playSound(1);
        dropDelay = baseDelay;
        dropStep = 4;
        speed = 256;
    }

    @Override
    public void paint(Graphics graphics) {
        // Runs on the UI thread. Clearing repaintPending at the end releases waitForRepaint() on
        // the game thread, so it must stay after the buffer copy.
        graphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The border lines are skipped while the score table covers the whole screen.
        if (state != stateHighScores) {
            graphics.setColor(0);
            graphics.drawLine(boardWidth - 1, 0, boardWidth - 1, boardHeight - 1);
            graphics.drawLine(0, boardHeight - 1, boardWidth - 1, boardHeight - 1);
            graphics.drawLine(0, 0, 0, boardHeight - 1);
        }
        repaintPending = false;
    }

    public void delay(long ms) {
        try {
            // An interruption is ignored, so the call may return early.
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    public void moveHeldPiece() {
        // Moves the piece one whole cell per playing tick while a side key is held. paintFalling
        // runs at the old position and paintBoard at the new one, the same pairing run() uses
        // around advanceFall().
        if (moveLeftHeld) {
            if (board.fitsAtHalfStep(currentPiece, currentPiece.offsetX - Piece.CELL_WIDTH, currentPiece.offsetY)) {
                currentPiece.paintFalling(backGraphics);
                currentPiece.offsetX -= Piece.CELL_WIDTH;
                // A piece nearly a full cell down its current cell is pushed into the next one.
                // With 8-pixel cells, a remainder of 7 moves it, while the right-hand move acts on
                // remainders of 5 to 7. The next check pulls the piece back up if this takes it
                // past the board bottom.
                if (currentPiece.offsetY % Piece.CELL_HEIGHT > Piece.CELL_HEIGHT - 2) {
                    currentPiece.offsetY += Piece.CELL_HEIGHT;
                }
                if (currentPiece.offsetY > boardHeight) {
                    currentPiece.offsetY -= Piece.CELL_HEIGHT;
                }
                currentPiece.alignX();
                currentPiece.alignY();
                currentPiece.paintBoard(backGraphics);
            }
        }
        // Right moves also check the board's right edge directly before the fit test.
        if (moveRightHeld && currentPiece.offsetX < boardWidth - Piece.CELL_WIDTH && board.fitsAtHalfStep(currentPiece, currentPiece.offsetX + Piece.CELL_WIDTH, currentPiece.offsetY)) {
            currentPiece.paintFalling(backGraphics);
            if (currentPiece.offsetY % Piece.CELL_HEIGHT > Piece.CELL_HEIGHT / 2) {
                currentPiece.offsetY += Piece.CELL_HEIGHT;
            }
            if (currentPiece.offsetY > boardHeight) {
                currentPiece.offsetY -= Piece.CELL_HEIGHT;
            }
            currentPiece.offsetX += Piece.CELL_WIDTH;
            currentPiece.alignX();
            currentPiece.alignY();
            currentPiece.paintBoard(backGraphics);
        }
    }

    public void rotatePiece() {
        // Snaps the piece to the top of its current cell row (y 21 becomes 16 with 8-pixel cells),
        // rotates it and tests the fit. On failure, the copy taken before the snap becomes the
        // current piece and is redrawn.
        if (currentPiece != null) {
            Board previous = currentPiece.copy();
            currentPiece.offsetY = currentPiece.offsetY / Piece.CELL_HEIGHT * Piece.CELL_HEIGHT;
            currentPiece.paintFalling(backGraphics);
            currentPiece.rotate();
            if (!board.fitsAtCell(currentPiece, currentPiece.offsetX, currentPiece.offsetY)) {
                currentPiece = previous.copy();
                currentPiece.paintBoard(backGraphics);
            } else {
                currentPiece.alignY();
                previous.paintFalling(backGraphics);
                currentPiece.paintBoard(backGraphics);
            }
        }
    }

    public void rotateColors() {
        if (currentPiece != null) {
            // Shifts block types one place toward the front, so types A, B, C become B, C, A;
            // clearCells() is then called on the piece.
            byte firstValue = currentPiece.pieces[0].type;
            for (int i = 0; i < currentPiece.size - 1; i++) {
                currentPiece.pieces[i].type = currentPiece.pieces[i + 1].type;
            }
            currentPiece.pieces[currentPiece.size - 1].type = firstValue;
            currentPiece.clearCells();
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // Filters in order: a scrolling score table or game over ignores keys, and the left soft
        // key opens the menu. The waiting state ignores everything else unless the game is paused,
        // which is how 0 can resume.
        if (state == stateHighScores && scrollOffset > 0) {
            return;
        }
        if (state == stateGameOver) {
            return;
        }
        if (keyCode == softKeyLeft) {
            midlet.showMainMenu();
            return;
        }
        if (!pauseRequested && state == stateWaiting) {
            return;
        }
        switch (keyCode) {
            case Canvas.KEY_POUND:
                break;
            case Canvas.KEY_STAR:
                break;
            case Canvas.KEY_NUM0:
                if (pauseRequested) {
                    resume();
                    break;
                } else {
                    pauseGame();
                    break;
                }
            // Keys 1, 7 and 9 change the level or empty the board only when cheatEnabled is set;
            // key 1 never takes the level below 1.
            case Canvas.KEY_NUM1:
                if (cheatEnabled && level > 1) {
                    level--;
                    setLevelSpeed();
                    drawLevel();
                    break;
                }
                break;
            case Canvas.KEY_NUM2:
                rotateColors();
                break;
            case Canvas.KEY_NUM3:
                break;
            case Canvas.KEY_NUM4:
                moveLeftHeld = true;
                break;
            case Canvas.KEY_NUM5:
                // Raises only the current piece's fall speed; the next piece is built with the
                // normal speed.
                if (currentPiece != null) {
                    currentPiece.fallSpeed = 1024;
                    break;
                }
                break;
            case Canvas.KEY_NUM6:
                moveRightHeld = true;
                break;
            case Canvas.KEY_NUM7:
                if (cheatEnabled) {
                    level++;
                    setLevelSpeed();
                    drawLevel();
                    break;
                }
                break;
            case Canvas.KEY_NUM8:
                rotatePiece();
                break;
            case Canvas.KEY_NUM9:
                if (cheatEnabled) {
                    board.clearBoard();
                    board.paintBoard(backGraphics);
                    break;
                }
                break;
            default:
                // Other keys go through the game-action mapping, so direction keys mirror the
                // number keys: up cycles colours, left and right move, and down and fire rotate.
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        rotateColors();
                        break;
                    case Canvas.LEFT:
                        moveLeftHeld = true;
                        break;
                    case Canvas.RIGHT:
                        moveRightHeld = true;
                        break;
                    case Canvas.DOWN:
                        rotatePiece();
                        break;
                    case Canvas.FIRE:
                        rotatePiece();
                        break;
                }
                break;
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        // Only these releases clear the side-movement flags, so a piece keeps moving one cell per
        // tick until its key is let go.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                rotateHeld = false;
                break;
            case Canvas.KEY_NUM4:
                moveLeftHeld = false;
                break;
            case Canvas.KEY_NUM6:
                moveRightHeld = false;
                break;
            case Canvas.KEY_NUM8:
                dropHeld = false;
                break;
            default:
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        rotateHeld = false;
                        break;
                    case Canvas.LEFT:
                        moveLeftHeld = false;
                        break;
                    case Canvas.RIGHT:
                        moveRightHeld = false;
                        break;
                    case Canvas.DOWN:
                        dropHeld = false;
                        break;
                }
                break;
        }
    }

    public void resume() {
        // Resuming goes through stateRedraw, which repaints the board, piece and sidebar over the
        // pause image before restoring previousState.
        state = stateRedraw;
        pauseRequested = false;
    }

    public void pauseGame() {
        gameActive = true;
        // Keeps the state at the moment of pausing, which may be the middle of a group flash, so
        // play continues from exactly there.
        previousState = state;
        state = statePaused;
        pauseRequested = true;
    }

    public static int randomInt(int min, int max) {
        // Returns a value from min to max - 1, because the unsigned shift makes the random int
        // non-negative before the modulo. randomInt(1, 3) gives 1 or 2; equal min and max would
        // divide by zero.
        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    public void loadImages() {
        // Decodes three images from their offsets in gfxData. A failure leaves that image and any
        // after it unset without notice, while Piece.loadTiles() runs regardless.
        try {
            System.gc();
            splashImage = ImageUtils.createImage(gfxData, splashOffset, true);
            gameOverImage = ImageUtils.createImage(gfxData, gameOverOffset, true);
            nextLabelImage = ImageUtils.createImage(gfxData, nextLabelOffset, true);
        } catch (Exception e) {
        }
        Piece.loadTiles();
        System.gc();
    }

    public static void translateOrigin(Graphics graphics, int x, int y) {
        // Sets an absolute translation, since Graphics.translate is relative: with a current
        // origin of (3, -2), moving to (0, 0) translates by (-3, 2).
        graphics.translate(x - graphics.getTranslateX(), y - graphics.getTranslateY());
    }

    public void paintOverlay(Graphics graphics) {
    }

    public void spawnPiece() {
        // After the first call, the preview becomes the current piece, rotated once more, and a
        // new preview is made.
        playSound(3);
        drawSidebar();
        System.gc();
        if (previewPiece == null) {
            currentPiece = new Board(randomInt(0, board.rows + 1 - 3) * Piece.CELL_WIDTH + 1, 1, speed, randomInt(1, 3), 3);
        } else {
            previewPiece.rotate();
            currentPiece = previewPiece.copy();
        }
        // The start x is a random column from 0 to board.rows - 3, times CELL_WIDTH, plus one
        // pixel.
        previewPiece = new Board(randomInt(0, board.rows + 1 - 3) * Piece.CELL_WIDTH + 1, 1, speed, randomInt(1, 3), 3);
        previewPiece.rotate();
        drawPreview();
        // A piece that does not fit where it starts ends the game.
        if (!board.fitsAt(currentPiece, currentPiece.offsetX, currentPiece.offsetY)) {
            state = stateGameOver;
        }
        dropDelay = baseDelay;
    }

    public void drawCell(Graphics graphics, int column, int row, int step) {
        // One flash frame for a cell: the cell is whitened and a circle of diameter step is drawn
        // at its centre, so the circle grows as step rises. At step 5, only a slightly taller
        // white rectangle is drawn and the clip is reset, leaving the cell blank for that frame.
        if (step == 5) {
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, 0, width, height);
            graphics.fillRect(column * Piece.CELL_WIDTH + 1, row * Piece.CELL_HEIGHT, Piece.CELL_WIDTH + 2, Piece.CELL_HEIGHT + 3);
            return;
        }
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(column * Piece.CELL_WIDTH + 1, row * Piece.CELL_HEIGHT + 1, Piece.CELL_WIDTH + 2, Piece.CELL_HEIGHT);
        graphics.setColor(0);
        graphics.drawArc(column * Piece.CELL_WIDTH + Piece.CELL_WIDTH / 2 - step / 2 + 1, row * Piece.CELL_HEIGHT + Piece.CELL_HEIGHT / 2 - step / 2 + 1, step, step, 0, 360);
    }

    public void showHighScores() {
        try {
            if (scores != null) {
                // A typed name is stored with the current score, cut to three characters.
                if (nameField.getString().length() > 0) {
                    if (nameField.getString().length() > 3) {
                        scores.addScore(score, nameField.getString().substring(0, 3));
                    } else {
                        scores.addScore(score, nameField.getString());
                    }
                    // The name is entered once; viewing the table later adds no entry again.
                    nameField.setString("");
                }
            } else {
                scores = new HighScores();
            }
            // Starting at the screen height places the table just below the visible area for run()
            // to slide up.
            scrollOffset = height;
            backGraphics.setColor(0xFFFFFF);
            translateOrigin(backGraphics, 0, 0);
            backGraphics.setClip(0, 0, width, height);
            backGraphics.fillRect(0, 0, width, height);
            repaint();
            scrollImage = ImageUtils.createImage(gfxData, scoreImageOffset, true);
            Graphics graphics = scrollImage.getGraphics();
            graphics.setColor(0);
            for (int i = 0; i < scores.names.length; i++) {
                // Rows sit 6/5 of a font height apart, starting at y 13: with a 10-pixel font,
                // they are at 13, 25 and 37.
                graphics.drawString(String.valueOf(i + 1) + "." + scores.names[i], 10, (6 * i * font.getHeight() / 5) + 13, Graphics.LEFT | Graphics.TOP);
                graphics.drawString(String.valueOf(scores.scores[i]), 50, (6 * i * font.getHeight() / 5) + 13, Graphics.LEFT | Graphics.TOP);
            }
            backGraphics.drawImage(scrollImage, 0, scrollOffset, Graphics.LEFT | Graphics.TOP);
            state = stateHighScores;
        } catch (Exception e) {
        }
    }

    // Busy-waits until paint() has copied the back buffer to the screen
    public void waitForRepaint() {
        // Must be called only from the game thread; from the UI thread, paint() could never run
        // and the loop would not end.
        repaintPending = true;
        repaint();
        while (repaintPending) {
        }
    }

    public static void playSound(int index) {
        // Builds a Sound from one of four fixed byte arrays and plays it once. Other indexes, a
        // cleared soundEnabled or any failure play nothing.
        if (!soundEnabled) {
            return;
        }
        try {
            byte[] result;
            switch (index) {
                case 0:
                    result = new byte[]{2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 53, 40, -110, 48, 35, 2, 48, 39, 2, 112, 39, 2, -80, 43, 2, -80, 47, 2, -16, 47, 3, 16, 49, 3, 16, 35, 2, 48, 35, 2, 112, 39, 2, 112, 43, 2, -80, 47, 2, -16, 0, 0};
                    new Sound(result, 0x01).play(1);
                    break;
                case 1:
                    result = new byte[]{2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 9, 40, -110, 48, 33, 2, 48, 0, 0};
                    new Sound(result, 0x01).play(1);
                    break;
                case 2:
                    result = new byte[]{2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 17, 40, -110, 48, 39, 2, -80, 47, 3, 16, 53, 3, -112, 0, 0};
                    new Sound(result, 0x01).play(1);
                    break;
                case 3:
                    result = new byte[]{2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 7, 40, -110, 48, 53, 0, 0};
                    new Sound(result, 0x01).play(1);
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static byte[] hexToBytes(String hex) {
        // Converts pairs of hex digits to bytes after upper-casing, so "7f" gives 127 and "FF"
        // gives -1 once cast. An odd trailing character is dropped, and characters outside 0-9 and
        // A-F are not rejected.
        hex = hex.toUpperCase();
        byte[] result = new byte[hex.length() / 2];
        int index = 0;
        int charIndex = 0;
        for (int remaining = hex.length() / 2; remaining > 0; remaining--) {
            int high;
            if (hex.charAt(charIndex) >= '0' && hex.charAt(charIndex) <= '9') {
                high = hex.charAt(charIndex) - '0';
            } else {
                high = (hex.charAt(charIndex) - 'A') + 10;
            }
            high *= 16;
            int low;
            if (hex.charAt(charIndex + 1) >= '0' && hex.charAt(charIndex + 1) <= '9') {
                low = high + (hex.charAt(charIndex + 1) - '0');
            } else {
                low = high + ((hex.charAt(charIndex + 1) - 'A') + 10);
            }
            result[index] = (byte) low;
            charIndex += 2;
            index++;
        }
        return result;
    }

    public static void vibrate(int duration) {
        try {
            // Runs the vibrator for duration milliseconds; any failure is ignored.
            DeviceControl.startVibra(50, duration);
        } catch (Exception e) {
        }
    }
}
